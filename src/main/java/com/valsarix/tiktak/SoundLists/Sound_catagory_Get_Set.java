/*
 * Package-private holder that pairs a category string with its list of Sounds_GetSet entries,
 * which starts empty.
 */
package com.valsarix.tiktak.SoundLists;

import java.util.ArrayList;

class Sound_catagory_Get_Set {
    public String catagory;
    ArrayList<Sounds_GetSet> sound_list = new ArrayList<>();
}
