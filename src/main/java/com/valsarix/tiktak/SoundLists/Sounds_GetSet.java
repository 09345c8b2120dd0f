/*
 * Plain holder of one sound's strings: id, thumbnail, name, section, path, description and
 * creation date.
 */
package com.valsarix.tiktak.SoundLists;

public class Sounds_GetSet {

    public String id;
    public String thum;
    public String sound_name;
    public String section;
    public String acc_path;
    public String description;
    public String date_created;
}
