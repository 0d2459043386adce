/*
 * Holds one community report entry as five strings: name, post title, time, image URL and type.
 */
package com.welvetor.databean;

public class CommunityReportData {
    public String communityreportname;
    public String communityreportposttitle;
    public String communityreporttime;
    public String communityreportimageurl;
    public String communityreporttype;
}
