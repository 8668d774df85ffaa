/*
 * Shows a scrollable list of meetings, loaded one page at a time from a server and filtered by a
 * status string that subclasses can override. When the view is created, onViewCreated sets up the
 * list and its refresh controls and then requests page 1. fetchData builds the query URL and adds
 * a bearer token taken from the stored login JSON. On success it appends the page to
 * meetingReadyList and hands that whole list to the adapter. Pulling down clears the list and
 * starts again from page 1, while load-more advances the page only while the last reply reports
 * further pages. An expired token clears the stored login and opens the login screen in a fresh
 * task.
 */
package com.weldanex.link.meeting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.weldanex.link.Constraint
import com.weldanex.link.LoginActivity
import com.weldanex.link.MeetingWindowActivity
import com.weldanex.link.R
import com.weldanex.link.adapter.MeetingListAdapter
import com.weldanex.link.bean.MeetingEntity
import com.weldanex.link.bean.LoginResponse
import com.weldanex.link.bean.MeetingResponse
import com.weldanex.link.net.BaseCallback
import com.weldanex.link.net.OkHttpHelper
import com.weldanex.link.utils.KVUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

open class MeetingReadyFragment : Fragment() {
    /** The meeting statuses this list asks for. */
    protected open val status = "1,2"


    /**
     * Holds every page received since the last refresh, and is passed to the adapter after each
     * page arrives.
     */
    private var meetingReadyList: MutableList<MeetingEntity> = arrayListOf()
    /**
     * Assigned only by a successful fetch. It is lateinit, so load-more checks that it is set
     * before reading it.
     */
    private lateinit var meetingBean: MeetingResponse
    /**
     * The page number sent as "page", starting at 1. Refresh resets it, load-more advances it and a
     * failed load-more steps it back.
     */
    private var currentPage = 1
    /**
     * Created in buildMeetingList, which runs before the first fetchData call, so a successful
     * reply always finds it set.
     */
    private lateinit var meetingListAdapter: MeetingListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Calls requireView, so it can only run once the view exists; it is called from onViewCreated.
     * The adapter starts empty, and its rows come only from fetchData.
     */
    private fun buildMeetingList() {
        requireView().findViewById<RecyclerView>(R.id.meeting_ready_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        meetingListAdapter = MeetingListAdapter(R.layout.meeting_item_layout, arrayListOf())
        meetingListAdapter.animationEnable = true
        requireView().findViewById<RecyclerView>(R.id.meeting_ready_list).adapter =
            meetingListAdapter
        // 添加子项的点击事件
        meetingListAdapter.addChildClickViewIds(R.id.meeting_start)
        // Only taps on the meeting_start child view arrive here, because that is the one id
        // registered above; the meeting id is sent as a string extra named meeting_id.
        meetingListAdapter.setOnItemChildClickListener { _, _, position ->
            // 获取点击项的数据
            val meetingEntity = meetingListAdapter.getItem(position)

            // 点击了进入事件
            startActivity(
                Intent(
                    this.context,
                    MeetingWindowActivity::class.java
                ).putExtra("meeting_id", meetingEntity.id.toString())
            )
        }
        setSmartRefreshLayout()
    }

    private fun setSmartRefreshLayout() {
        //设置 Header 为经典样式
        requireView().findViewById<SmartRefreshLayout>(R.id.meeting_list_ready_refresh)
            .setRefreshHeader(ClassicsHeader(context))
        // 设置 Footer 为经典样式
        requireView().findViewById<SmartRefreshLayout>(R.id.meeting_list_ready_refresh)
            .setRefreshFooter(ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate))
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.meeting_list_ready_refresh)
            .setOnRefreshListener { refreshlayout ->
                refreshlayout.finishRefresh(20)
                // finishRefresh was called before the request, so the header closes after its
                // short delay without waiting for the reply. Clearing the list here makes page 1
                // replace the old rows instead of being appended to them.
                meetingReadyList.clear()
                currentPage = 1
                fetchData()
            }
        //上拉加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.meeting_list_ready_refresh)
            .setOnLoadMoreListener { refreshlayout ->
                // Before the first reply there is no pagination yet, and no page is requested.
                if (this::meetingBean.isInitialized && meetingBean.meta!!.pagination != null
                ) {
                    // Compares the server's current_page from the last reply, not currentPage
                    // itself. For example, 2 of 3 pages requests page 3, while 3 of 3 requests
                    // nothing.
                    if (meetingBean.meta!!.pagination!!.current_page < meetingBean.meta!!.pagination!!.total_pages) {
                        currentPage++
                        fetchData()
                    }
                }
                // Called whether or not a page was requested, so the footer stops loading on the
                // last page and before the first reply.
                refreshlayout.finishLoadMore(20)
            }
    }

    /**
     * Adds the status and page query parameters, for example status 1,2 and page 2 for the second
     * load of the default list.
     */
    private fun fetchData() {
        val httpUrl: HttpUrl.Builder? =
            Constraint.get_join_meeting.toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter(
                    "status",
                    status
                )
                ?.addQueryParameter(
                    "page",
                    currentPage.toString()
                )

        OkHttpHelper.get(httpUrl.toString(), object :
            BaseCallback<MeetingResponse>() {
            override fun onSuccess(
                response: Response,
                t: MeetingResponse
            ) {
                super.onSuccess(response, t)

                // Kept so that load-more can read the pagination from the latest reply.
                meetingBean = t
                // Appends rather than replaces, because one list gathers every page until the next
                // refresh clears it.
                meetingReadyList.addAll(t.data!!)
                meetingListAdapter.setList(meetingReadyList)
            }

            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
                // The failed page is asked for again by the next load-more.
                if (currentPage > 1) currentPage--
            }

            override fun onTokenExpire(response: Response, code: Int) {
                super.onTokenExpire(response, code)
                // Removing the saved login and using NEW_TASK with CLEAR_TASK leaves the login
                // screen as the only activity in the new task.
                KVUtils.get().remove(Constraint.loginBeanKey)
                val startIntent = Intent(activity, LoginActivity::class.java)
                startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(startIntent)
            }

            override fun onRequestBefore(builder: Request.Builder) {
                super.onRequestBefore(builder)
                // Runs before each request; the header becomes "Bearer " followed by the token
                // field of the stored login JSON.
                val json: String = KVUtils.get().getString(Constraint.loginBeanKey, "")
                val user = Gson().fromJson(json, LoginResponse::class.java)
                builder.addHeader("Authorization", "Bearer " + user.data!!.token)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without being attached, since the fragment attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.meeting_tab_ready_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before fetchData, because the success handler writes to the adapter this call
        // creates.
        buildMeetingList()
        fetchData()
    }
}
