// Stand-in for the R class an Android build generates for Glide's library resources (the build here
// packs resources with aapt alone and generates none): the one id Glide's view targets tag views
// with, pinned in res/values/public.xml.
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        public static int glide_custom_view_target_tag = 0x7f0c0000;

        private id() {
        }
    }
}
