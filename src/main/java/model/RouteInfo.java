/*
 * A flat bag of public fields, where each group is used by a different source. Parceling is driven
 * by reflection. instanceFields lists every non-static field sorted by name, writeToParcel writes
 * each value in that order, and the Parcel constructor reads them back the same way. A new field
 * is therefore parceled with no further code.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One record for routes, stations, stops, arrivals and timetable rows. Which fields are filled
 * depends on where the record comes from; every String is null until set. It travels as a
 * Parcelable ("VO" extras) with every field, and is stored by PrefStore through Serializable.
 */
public class RouteInfo implements Parcelable, Cloneable, Serializable {

    /**
     * Kept at 1 so records stored through Serializable still load after fields are added or
     * removed; a new field reads back as null or 0.
     */
    private static final long serialVersionUID = 1L;

    // route master row (the history columns) and its description
    public String region;
    public String routeType;
    public String routeId;
    public String routeIdSub;
    public String routeNumber;
    public String routeNumberSub;
    public String routeClass;
    public String routeDirection;
    public String routeArea;
    public String distance;
    public String drivingCount;
    public String weekInterval;
    public String saturInterval;
    public String holiInterval;
    public String startStationId;
    public String startStation;
    public String lastStationId;
    public String lastStation;
    public String turnStationId;
    public String turnStation;
    public String weekStartTime;
    public String weekLastTime;
    public String saturStartTime;
    public String saturLastTime;
    public String holiStartTime;
    public String holiLastTime;
    public String company;
    public String tel;
    public String fax;
    public String routeTemp;
    public String description;

    // history rows
    public int id;
    public String historyDate;
    public String historyTime;
    public String regdate;

    // route identity copied at a station (RouteStationAdapter mode 3)
    public String sourceType;
    public String routeCode;
    public String routeDescription;
    public String routeCompany;
    public String routeRegion;
    public String routeGroup;
    public String routeKind;
    public String routeOption;

    // station record and widget settings
    public String stationId;
    /**
     * For a station opened from a stop row, ArrivalFragment fills this from StopDatabase; it stays
     * null when no row there matches.
     */
    public String stationNumber;
    public String stationName;
    public String stationNote;
    public String stationOrder;
    public String regionCode;
    public String titleColor;
    public String contentColor;

    // links
    public RouteInfo routeInfo;
    /**
     * Writing a record follows each link field, so the links must not form a cycle, such as a
     * parent that links back to its child, or writing never ends.
     */
    public RouteInfo stationInfo;
    public RouteInfo linkedInfo;
    public RouteInfo widgetInfo;
    public RouteInfo parent;

    // arrivals, bus 1 and bus 2
    public String status1;
    public String status2;
    public String message1;
    public String message2;
    public String currentStationName1;
    public String currentStationName2;
    public String arrivalTime1;
    public String arrivalTime2;
    public String remainStationCount1;
    public String remainStationCount2;
    public String vehicleType1;
    public String vehicleType2;
    public String isLast1;
    public String isLast2;
    public String remainSeat1;
    public String remainSeat2;
    public String congestion1;
    public String congestion2;
    public String vehicleNumber1;
    public String vehicleNumber2;
    public String arrivalKey1;
    public String arrivalKey2;
    public String startStationName1;
    public String startStationName2;
    public String destName;
    public String nextStationName;
    public String startStationName;
    public String endStationName;
    public String interval;
    public String drivingTime;
    public String position;
    public String stationCount;
    public String remainingStop;
    public String vehicleState;

    // loader fields of arrival rows
    public String detailStopId;
    public String departureDateForTour;
    public String turnstile;
    public String routeListTabStatus;
    public String busLocationYReverse;
    public String latitudeReverse;
    public String predUpDownDiff;
    public String prevStation;
    public String speedReverse;
    public String startTime;
    public String routeIntervalRemark;
    public String stopNo;
    public String routeRemark;
    public String image;

    // stops of a route
    public String companyCode;
    /**
     * ArrivalFragment reads stopId, stopNameFromRouteinfo and busNo from a stop row, and copies
     * stopId and the name into the station record's stationId and stationName.
     */
    public String stopId;
    public String stopNameFromArrivalInfo;
    public String stopNameFromRouteinfo;
    public String serviceId;
    public String stopSeq;
    public String reverseStopId;
    public String updown;
    /**
     * These doubles, like the ints id and remainStops, default to 0, so a 0 cannot be told apart
     * from a value that was never set.
     */
    public double gpsX;
    public double gpsY;
    public String matchedStopCompany;
    public String busNo;
    public String speed;
    public String busType;
    public String busPltRemainCnt;
    public String remainMinuteCurrent;
    public String busLocationY;
    public String latitude;
    public int remainStops;
    public String intervalRemark;
    public String stopRemark;
    public String remainDistance;
    public String remainMinute;

    // timetable rows
    public String down;
    public String up;

    /** Instance fields in name order, so a parcel is read back in the order it was written. */
    private static final Field[] FIELDS = instanceFields();

    public RouteInfo() {
    }

    /**
     * Reads exactly what writeToParcel wrote, field by field in FIELDS order, so both sides must
     * run the same class; an added, removed or renamed field shifts the sequence.
     */
    protected RouteInfo(Parcel in) {
        try {
            for (Field field : FIELDS) {
                // readValue returns boxed values, and Field.set unboxes an Integer or Double into
                // the int and double fields; the class loader lets nested RouteInfo links be
                // rebuilt.
                field.set(this, in.readValue(RouteInfo.class.getClassLoader()));
            }
        } catch (IllegalAccessException e) {
            // Every parceled field is public, so access does not fail here; the exception is
            // wrapped because Parcelable methods cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel in) {
            return new RouteInfo(in);
        }

        @Override
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : FIELDS) {
                // writeValue tags each value with its type, so null Strings, ints, doubles and
                // nested links all come back through readValue.
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A shallow copy: nested links are shared with the original. */
    @Override
    public Object clone() {
        try {
            // super.clone cannot fail because the class implements Cloneable; as an example of the
            // sharing, setting copy.routeInfo.routeId also changes original.routeInfo.routeId.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getArrivalTime1() {
        return arrivalTime1;
    }

    public String getArrivalTime2() {
        return arrivalTime2;
    }

    /**
     * The seat getters read remainSeat1 and remainSeat2, whose names differ from the getters'.
     */
    public String getSeatCount1() {
        return remainSeat1;
    }

    public String getSeatCount2() {
        return remainSeat2;
    }

    public String getCongestion1() {
        return congestion1;
    }

    public String getCongestion2() {
        return congestion2;
    }

    /**
     * Returns sourceType, which ArrivalFragment sets on the station records it builds.
     */
    public String getRouteTypeCode() {
        return sourceType;
    }

    private static Field[] instanceFields() {
        ArrayList<Field> fields = new ArrayList<>();
        for (Field field : RouteInfo.class.getDeclaredFields()) {
            // Static fields such as serialVersionUID, FIELDS and CREATOR are left out, so only the
            // data of each record is parceled.
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        Field[] result = fields.toArray(new Field[0]);
        // getDeclaredFields returns fields in no fixed order, so sorting by name makes writer and
        // reader agree; for example, routeId is always parceled before routeIdSub.
        Arrays.sort(result, Comparator.comparing(Field::getName));
        return result;
    }
}
