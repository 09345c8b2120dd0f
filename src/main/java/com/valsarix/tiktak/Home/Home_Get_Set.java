/*
 * Serializable plain holder of one video's details: poster name and picture, like and comment
 * counts, description and sound fields, all kept as strings.
 */
package com.valsarix.tiktak.Home;

import java.io.Serializable;

public class Home_Get_Set implements Serializable {

    public String video_id;
    public String fb_id;
    public String video_url;
    public String thum;
    public String gif;
    public String created_date;
    public String views;
    public String profile_pic;
    public String first_name;
    public String last_name;
    public String liked;
    public String like_count;
    public String video_comment_count;
    public String video_description;
    public String sound_id;
    public String sound_name;
    public String sound_pic;
}
