/*
 * Serializable holder of a video's URL, thumbnail, GIF, creation value and fb_id, all kept as
 * strings.
 */
package com.valsarix.tiktak.Profile;

import java.io.Serializable;

public class MyVideos_Get_Set implements Serializable {

    public String video_url;
    public String thum;
    public String created;
    public String gif;
    public String fb_id;

}
