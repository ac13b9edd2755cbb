package androidx.test.espresso.core;

public final class R {

    public static final class id {
        public static final int view_tree_lifecycle_owner = 2131231398;

        private id() {
        }
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131821281;
        public static final int WhiteBackgroundTheme = 2131821282;

        private style() {
        }
    }

    private R() {
    }
}
