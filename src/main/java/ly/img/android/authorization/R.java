package ly.img.android.authorization;

@SuppressWarnings("unused")
public final class R {
    private R() {}

    @SuppressWarnings("SpellCheckingInspection")
    public static final class string {
        // aapt resource value: 0x7f120044
        public static final int app_name = 0x7f120044;

        private string() {}
    }
}
