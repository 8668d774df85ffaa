package com.weldanex.link

/**
 * Opened after a file share starts: shows the meeting's file page for "meeting_id" as DicomPreview
 * does.
 */
class ShareFileActivity : DicomPreview()
