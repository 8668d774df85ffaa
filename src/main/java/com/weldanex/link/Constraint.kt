/*
 * Holds the app's shared constants: REST endpoint URLs built from one base URL, an RTMP push
 * address, intent-extra keys, video bitrate and frame-rate values, beauty-style ids, a media type
 * string and the key under which the login record is stored.
 */
package com.weldanex.link

class Constraint {
    companion object{
        /**
         * The base URL comes from the JVM system property when the companion is first initialized,
         * and each endpoint below is built from it at that moment, so setting the property later
         * changes none of them.
         */
        val serverUrl = System.getProperty("meeting.api.url") ?: "http://api.meeting.example"
        val phone_login = "$serverUrl/api/auth/phone_login"
        val phone_code = "$serverUrl/api/auth/checkcode"
        val get_join_meeting = "$serverUrl/api/meeting/join_meeting_list"
        val enter_meeting = "$serverUrl/api/meeting/enter"
        /**
         * URLs ending in a slash take an id appended as a further path segment, as
         * ExitOptionDialog does with end_meeting.
         */
        val meeting_detail = "$serverUrl/api/meeting/show/"
        val push_url = "rtmp://live.meeting.example/live/"
        val screen_share = "$serverUrl/api/meeting/share/"
        val modify_member = "$serverUrl/api/meeting/change_member/"
        val sys_control = "$serverUrl/api/meeting/send_sys_msg/"
        val guest_login = "$serverUrl/api/auth/guest_login"
        val end_meeting = "$serverUrl/api/meeting/end/"
        val time_record = "$serverUrl/api/time_record/"
        // TRTC SDKAppID
        const val AppId = 0
        const val ROOM_ID = "room_id"
        const val ROLE_TYPE = "role_type"
        const val USER_ID = "user_id"
        const val RTC_VIDEO_BITRATE = 500
        const val RTC_VIDEO_BITRATE_MUL = 300
        const val LIVE_270_480_VIDEO_BITRATE = 400
        const val LIVE_360_640_VIDEO_BITRATE = 900
        const val LIVE_540_960_VIDEO_BITRATE = 1200
        const val LIVE_720_1280_VIDEO_BITRATE = 1500
        const val VIDEO_FPS_MUL = 10
        const val VIDEO_FPS = 15
        const val BEAUTY_STYLE_SMOOTH = 0
        const val BEAUTY_STYLE_NATURE = 1
        val mediaType = "text/x-markdown; charset=utf-8"
        /**
         * The login response is stored as JSON under this key in KVUtils; DicomPreview and
         * ExitOptionDialog read the bearer token from it, and ExitOptionDialog removes it when the
         * token expires.
         */
        val loginBeanKey = "login_bean"

    }
}
