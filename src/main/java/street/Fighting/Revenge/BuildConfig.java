package street.Fighting.Revenge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
