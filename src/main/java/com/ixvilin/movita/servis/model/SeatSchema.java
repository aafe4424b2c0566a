/*
 * Seat layout template with a column count, a template id and an array of seat groups. Its methods
 * look up groups by number and align the group selected in AppData with one present in the array.
 */
package com.ixvilin.movita.servis.model;

import java.util.Objects;

public class SeatSchema {
    private SeatsGroup[] data;
    private Integer column;
    private Integer templateId;

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setData(SeatsGroup[] data) {
        this.data = data;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public SeatsGroup[] getData() {
        return data;
    }

    public Integer getColumn() {
        return column;
    }

    /**
     * Converts each group number to text in array order; groups 1 and 3 give "1" and "3".
     */
    public String[] groupNames() {
        int i = 0;
        String[] names = new String[data.length];
        for (SeatsGroup seatsGroup : data) {
            names[i++] = seatsGroup.getGroup() + "";
        }
        return names;
    }

    /**
     * Returns the index of config's group and writes that group back to config. If nothing
     * matches, index 0 is used and config switches to the first group. With no group set, the
     * first group is chosen only when there are at least two groups.
     */
    public int getGroupPosition(AppData config) {
        if (config.getGroup() != null && data != null) {
            int position = 0;
            for (int i = 0; i < data.length; i++) {
                if (data[i].getGroup().intValue() == config.getGroup().intValue()) {
                    position = i;
                    break;
                }
            }
            config.setGroup(data[position].getGroup());
            return position;
        } else if (data != null && data.length > 1) {
            config.setGroup(data[0].getGroup());
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Falls back to the first group when no number equals groupId, including a null groupId.
     */
    public SeatsGroup getGroup(Integer groupId) {
        for (SeatsGroup seatsGroup : data) {
            if (Objects.equals(seatsGroup.getGroup(), groupId)) {
                return seatsGroup;
            }
        }
        return data[0];
    }
}
