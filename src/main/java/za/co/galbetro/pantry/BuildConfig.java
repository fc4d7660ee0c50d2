package za.co.galbetro.pantry;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "za.co.galbetro.pantry";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 13;
	public static final String VERSION_NAME = "1.7.2";
	public static final String DEFAULT_SERVER = "https://server.example/";
}
