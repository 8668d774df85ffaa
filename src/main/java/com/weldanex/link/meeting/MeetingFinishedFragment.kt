package com.weldanex.link.meeting

/**
 * The finished meetings (status 3); their rows have no action panel.
 */
class MeetingFinishedFragment : MeetingReadyFragment() {
    override val status = "3"
}
