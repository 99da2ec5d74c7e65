-- Local route and stop data of StopDatabase. Ids match the BIS stand-in (stubs/bis/bis-data.json).
CREATE TABLE route (region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT, routeNumber TEXT, routeNumberSub TEXT,
    routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT, drivingCount TEXT, weekInterval TEXT,
    saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT, lastStationId TEXT, lastStation TEXT,
    turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT, saturStartTime TEXT, saturLastTime TEXT,
    holiStartTime TEXT, holiLastTime TEXT, company TEXT, tel TEXT, fax TEXT, routeTemp TEXT, description TEXT);
CREATE TABLE station (sourceType TEXT, stationId TEXT, stationNumber TEXT, stationName TEXT, stopRemark TEXT);
INSERT INTO route VALUES ('040', '11', '1001', '', '202', '', '일반', '남대천 방면', '강릉', '8.4', '36', '20', '25', '30',
    '101', '강릉역', '105', '남대천', '105', '남대천', '06:00', '22:30', '06:30', '22:00', '07:00', '21:30',
    '동진버스', NULL, NULL, NULL, '강릉역 - 강릉시청 - 남대천');
INSERT INTO route VALUES ('040', '12', '1002', '', '300', '', '좌석', '경포대 방면', '강릉', '11.2', '28', '30', '35', '40',
    '201', '강릉터미널', '204', '경포대', '204', '경포대', '06:20', '22:00', '06:50', '21:30', '07:20', '21:00',
    '강릉여객', NULL, NULL, NULL, '강릉터미널 - 강릉시청 - 경포대');
INSERT INTO route VALUES ('040', '13', '1003', '', '500', '', '급행', '주문진 방면', '강릉', '24.6', '12', '60', '90', '90',
    '101', '강릉역', '303', '주문진', '303', '주문진', '08:00', '20:00', '09:00', '19:00', '10:00', '18:00',
    '동해상사', NULL, NULL, NULL, '강릉역 - 사천 - 주문진 (급행)');
INSERT INTO route VALUES ('000', '90', 'M001', '', '경강선', '', NULL, NULL, NULL, '0054A6', NULL, NULL, NULL, NULL,
    NULL, '판교', NULL, '여주', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '수도권 전철');
INSERT INTO station VALUES ('040', '101', '10101', '강릉역', NULL), ('040', '102', '10102', '교동광장', NULL),
    ('040', '103', '10103', '강릉시청', NULL), ('040', '104', '10104', '중앙시장', NULL), ('040', '105', '10105', '남대천', NULL),
    ('040', '106', '10106', '중앙시장 건너', NULL), ('040', '107', '10107', '강릉시청 건너', NULL),
    ('040', '108', '10108', '교동광장 건너', NULL), ('040', '109', '10109', '강릉역 건너', NULL),
    ('040', '201', '10201', '강릉터미널', NULL), ('040', '202', '10202', '홈플러스', NULL), ('040', '203', '10203', '솔올', NULL),
    ('040', '204', '10204', '경포대', NULL), ('040', '205', '10205', '솔올 건너', NULL), ('040', '206', '10206', '홈플러스 건너', NULL),
    ('040', '207', '10207', '강릉터미널 건너', NULL), ('040', '301', '10301', '초당동', NULL),
    ('040', '302', '10302', '사천 (임시)', '임시 정류장'), ('040', '303', '10303', '주문진', NULL),
    ('040', '304', '10304', '사천 건너', NULL), ('040', '305', '10305', '초당동 건너', NULL);
