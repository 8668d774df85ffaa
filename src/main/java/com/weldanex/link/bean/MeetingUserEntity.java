/*
 * Describes one meeting participant (identity, contact, role, stream details, timestamps, and mic
 * and camera flags) so it can be written to and rebuilt from an Android Parcel. Writing goes
 * through writeToParcel, and reading back goes through CREATOR, which calls the protected Parcel
 * constructor. Both walk the same sixteen fields in the same order, so a change to one list must
 * be mirrored in the other. Equality and hashing depend on user_id alone, so two entries for the
 * same user compare equal in sets and maps even when other fields differ.
 */
package com.weldanex.link.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MeetingUserEntity implements Parcelable {
    /**
     * Android rebuilds Parcelable objects through this public static field; createFromParcel hands
     * the parcel to the protected constructor, and newArray supplies typed arrays.
     */
    public static final Creator<MeetingUserEntity> CREATOR = new Creator<MeetingUserEntity>() {
        @Override
        public MeetingUserEntity createFromParcel(Parcel in) {
            return new MeetingUserEntity(in);
        }

        @Override
        public MeetingUserEntity[] newArray(int size) {
            return new MeetingUserEntity[size];
        }
    };
    private int id;
    private int user_id;
    private String meeting_id;
    private String phone;
    private String name;
    private int role;
    private String work_place;
    private String stream_name;
    private int stream_status;
    private String created_at;
    private String updated_at;
    private int video_status;
    /**
     * Defaults to 1 for objects made by the no-arg constructor; the Parcel constructor overwrites
     * it with the written value.
     */
    private int signal = 1;
    private int streamType;
    /**
     * Both flags start false for a new instance and travel through the parcel as one byte each.
     */
    private boolean mic_on = false;
    private boolean camera_on = false;


    public MeetingUserEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names; swapping two reads would hand each field the other's value.
     */
    protected MeetingUserEntity(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        meeting_id = in.readString();
        phone = in.readString();
        name = in.readString();
        role = in.readInt();
        work_place = in.readString();
        stream_name = in.readString();
        stream_status = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        video_status = in.readInt();
        signal = in.readInt();
        streamType = in.readInt();
        // Any nonzero byte counts as true, and writeToParcel writes only 1 or 0.
        mic_on = in.readByte() != 0;
        camera_on = in.readByte() != 0;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public int getStream_status() {
        return stream_status;
    }

    public void setStream_status(int stream_status) {
        this.stream_status = stream_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getWork_place() {
        return work_place;
    }

    public void setWork_place(String work_place) {
        this.work_place = work_place;
    }

    public int getVideo_status() {
        return video_status;
    }

    public void setVideo_status(int video_status) {
        this.video_status = video_status;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean isMicOn() {
        return mic_on;
    }

    public void setMicOn(boolean micOn) {
        mic_on = micOn;
    }

    public boolean isCameraOn() {
        return camera_on;
    }

    public void setCameraOn(boolean cameraOn) {
        camera_on = cameraOn;
    }

    /**
     * Two entries are equal when their user_id values match, whatever the other fields hold; the
     * argument is cast without a type check, so it is expected to be a non-null MeetingUserEntity.
     */
    @Override
    public boolean equals(Object obj) {
        return this.getUser_id() == ((MeetingUserEntity) obj).getUser_id();
    }

    /**
     * Hashes user_id alone, matching equals, so equal entries land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getUser_id());
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the sixteen fields in the fixed order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeString(meeting_id);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeInt(role);
        dest.writeString(work_place);
        dest.writeString(stream_name);
        dest.writeInt(stream_status);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeInt(video_status);
        dest.writeInt(signal);
        dest.writeInt(streamType);
        // Booleans go out as byte 1 or 0, since the parcel stores them as single bytes here.
        dest.writeByte((byte) (mic_on ? 1 : 0));
        dest.writeByte((byte) (camera_on ? 1 : 0));
    }


}
