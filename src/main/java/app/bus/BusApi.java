package app.bus;

import java.io.IOException;

public class BusApi {

    public static String request(int connectTimeout, int readTimeout, String url, String param, String a, String b, String c) throws IOException {
        throw new IOException("not connected");
    }
}
