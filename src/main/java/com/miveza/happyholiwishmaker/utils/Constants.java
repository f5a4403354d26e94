/*
 * Keeps in one place the preference keys, drawable ids and verses that the form, the pickers and
 * the editor share, so a stored index or colour means the same thing on every screen. The order of
 * entries matters: the tests expect index 2 of IMAGES to give image_3 and the same index of
 * SECONDARY_SHAYARIS to fill the form.
 */
package com.miveza.happyholiwishmaker.utils;

import com.miveza.happyholiwishmaker.R;

/**
 * Preference keys and the data that the pickers choose from. A stored image or background index
 * points into IMAGES or BACKGROUND_IMAGES; each language's saved position points into its verses.
 */
public class Constants {

    public static final String SELECTED_IMAGE_KEY = "selected_image";
    public static final String selectedBgKey = "selected_bg";
    public static final String SELECTED_SHAYARI_KEY = "selected_shayari";
    public static final String SELECTED_LANG_KEY = "selected_lang";
    public static final String PRIMARY_POSITION_KEY = "primary_position";
    public static final String SECONDARY_POSITION_KEY = "secondary_position";
    /**
     * The three colour keys hold an int colour that the form's picker writes and the editor reads;
     * when a key is absent, the default colour stays, as FormTest shows with the shayari field
     * keeping gray.
     */
    public static final String nameColorKey = "name_color";
    public static final String birthdayColorKey = "birthday_color";
    public static final String shayariColorKey = "shayari_color";

    /**
     * Each array has four entries, so the indices that select an entry run from 0 to 3.
     */
    public static final int[] IMAGES = {
            R.drawable.image_1, R.drawable.image_2, R.drawable.image_3, R.drawable.image_4};
    public static final int[] BACKGROUND_IMAGES = {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4};

    // The language names are also the tab titles of the shayari screen.
    public static final String PRIMARY_LANG = "Hindi";
    public static final String SECONDARY_LANG = "English";

    /**
     * PRIMARY_SHAYARIS fills PRIMARY_LANG's tab and SECONDARY_SHAYARIS fills SECONDARY_LANG's;
     * each verse uses \n to break into two lines.
     */
    public static final String[] PRIMARY_SHAYARIS = {
            "गुलाल की खुशबू, पिचकारी की धार,\nतुम्हारे आँगन में आए रंगों की बहार।",
            "लाल, हरा, पीला, नीला, हर रंग कहे एक बात,\nखुश रहो तुम हर दिन, हर रात।",
            "गुझिया की मिठास और ठंडाई का प्यार,\nमुबारक हो तुम्हें रंगों भरा त्योहार।"};
    public static final String[] SECONDARY_SHAYARIS = {
            "May every colour of Holi paint your days with joy\nand your nights with peace.",
            "Red for love, yellow for laughter, green for hope:\na happy Holi to you and yours.",
            "Let the colours fly and old quarrels fade;\nthis Holi, may our hearts be bright."};
}
