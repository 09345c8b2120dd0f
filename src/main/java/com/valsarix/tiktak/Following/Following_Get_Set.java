/*
 * Plain data holder of one user's profile strings, plus a follow/unfollow button flag that starts
 * as true.
 */
package com.valsarix.tiktak.Following;

public class Following_Get_Set {

   public String fb_id;
   public String username;
    public String first_name;
    public String last_name;
    public String profile_pic;
    public String bio;
    public String gender;
    public String follow;



    public String follow_status_button;
    /**
     * Starts true, so the button shows unless code sets this to false.
     */
    public boolean is_show_follow_unfollow_btn=true;




}
