/*
 * Maps a drawer position to the id of its menu item through one fixed table, so a screen can mark
 * its drawer entry by a plain index and get back the item id.
 */
package navmap;

import com.ralravik.eclass.R;

/**
 * Drawer index to menu item id, in the order of the items in menu/activity_main_drawer. Screens
 * pass an index (0 home, 1 push messages, 23 group messages, ...) when they mark their item.
 */
public final class NavigationIds {

    /**
     * Fifty ids, valid indexes 0 to 49. Inserting or reordering an entry shifts the index of every
     * entry after it, so a screen passing a fixed index would then mark a different item. For
     * example, index 23 reads nav_group_message.
     */
    private static final int[] IDS = {
            R.id.nav_home,
            R.id.nav_push_message,
            R.id.nav_announcement,
            R.id.nav_enotice,
            R.id.nav_galmevo,
            R.id.nav_school_bus,
            R.id.nav_apply_leave,
            R.id.nav_apply_temperature,
            R.id.nav_apply_temperature_for_macau,
            R.id.nav_apply_temperature_for_hk,
            R.id.nav_rensatec,
            R.id.nav_school_calendar,
            R.id.nav_ehomework,
            R.id.nav_epayment,
            R.id.nav_epayment_multiple_top_up,
            R.id.nav_epayment_tng,
            R.id.nav_epayment_alipay,
            R.id.nav_epayment_tapandgo,
            R.id.nav_epayment_fps,
            R.id.nav_epayment_visamaster,
            R.id.nav_epayment_wechatpay,
            R.id.nav_epayment_multiple,
            R.id.nav_epayment_sis,
            R.id.nav_group_message,
            R.id.nav_digital_channels,
            R.id.nav_school_info,
            R.id.nav_medical_caring,
            R.id.nav_incentive_scheme,
            R.id.nav_eenrolment,
            R.id.nav_eschoolbus,
            R.id.nav_iportfolio,
            R.id.nav_reprintcard,
            R.id.nav_epos,
            R.id.nav_imail,
            R.id.nav_elearning_timetable,
            R.id.nav_auth_code,
            R.id.nav_setting,
            R.id.nav_technical_support,
            R.id.nav_incentive_scheme2,
            R.id.nav_parent_web,
            R.id.nav_lesson_attendance,
            R.id.nav_eReportCardKG,
            R.id.nav_elib_plus,
            R.id.nav_parent_consultation,
            R.id.nav_about_us,
            R.id.nav_esport,
            R.id.nav_swimming_gala,
            R.id.nav_esurvey,
            R.id.nav_physical_fitness,
            R.id.nav_accounts
    };

    /**
     * No instances are made; only the static lookup is used.
     */
    private NavigationIds() {
    }

    /**
     * Returns 0 for an index outside the menu.
     */
    public static int idForIndex(int index) {
        // Guards both ends: an index of -1 or 50 would otherwise throw
        // ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= IDS.length) {
            return 0;
        }
        return IDS[index];
    }
}
