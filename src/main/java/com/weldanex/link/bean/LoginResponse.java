/*
 * Response model adding a data entity and a meta entity, each exposed through a plain getter and
 * setter, to the inherited response fields.
 */
package com.weldanex.link.bean;

public class LoginResponse extends CodeResponse {

    private DataEntity data;
    private MetaEntity meta;


    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public MetaEntity getMeta() {
        return meta;
    }

    public void setMeta(MetaEntity meta) {
        this.meta = meta;
    }
}
