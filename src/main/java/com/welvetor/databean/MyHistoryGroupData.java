/*
 * Plain holder of one history group: its name and its child records, both stored as given by the
 * setters and returned as is by the getters.
 */
package com.welvetor.databean;

import java.util.List;

/** The history records of one day (the group name). */
public class MyHistoryGroupData {
    private String groupName;
    private List<MyHistoryChildData> childList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<MyHistoryChildData> getChildList() {
        return childList;
    }

    public void setChildList(List<MyHistoryChildData> childList) {
        this.childList = childList;
    }
}
