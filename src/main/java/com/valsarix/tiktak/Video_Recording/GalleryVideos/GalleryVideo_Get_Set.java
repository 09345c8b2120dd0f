/*
 * Package-private holder of a gallery video's path, its time as text and its duration in
 * milliseconds.
 */
package com.valsarix.tiktak.Video_Recording.GalleryVideos;

public class GalleryVideo_Get_Set {

    String video_path;
    String video_time;
    long video_duration_ms;

}
