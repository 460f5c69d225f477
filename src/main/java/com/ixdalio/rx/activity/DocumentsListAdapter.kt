/*
 * Shows a sectioned RecyclerView of documents. Each DocumentColumn in list is a section whose
 * header shows its name, and each of its children is a row with name, reads, size, downloads and a
 * download control. Rows are matched to entries of downloadItems by column and child id, and the
 * matched item's status sets the control's icon, label and colour. Tapping the control on an
 * unfinished row checks the network, mobile-data consent and permissions on the hosting
 * DocumentListActivity, then getDownloadData fetches the document URL and queues, stops or starts
 * the download. If mobile-data consent is missing, networkAlertDialog asks for it and replays the
 * tap on confirm.
 */
package com.ixdalio.rx.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentChild
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.startActivity

/**
 * The adapter never adds or removes entries of list. loading is a shared progress view shown while
 * a download URL is fetched. listener receives (section, position) both for row taps and for
 * opening a finished download.
 */
class DocumentsListAdapter(private var list: ArrayList<DocumentColumn>, var categoryName: String, private var loading: LinearLayout, private var listener: OnRecyclerViewItemClickListener) : SectionedRecyclerViewAdapter<DocumentsListAdapter.HeadViewHolder, DocumentsListAdapter.SectionItemViewHolder, DocumentsListAdapter.FooterViewHolder>() {
    /**
     * One dialog instance, created lazily by networkAlertDialog and reused on later taps.
     */
    private var dialog: AlertDialog? = null
    /**
     * Replacing the list rebinds every row, because each row looks up its own status in it during
     * onBindItemViewHolder.
     */
    var downloadItems: List<DownloadItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getSectionCount(): Int {
        return list.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SectionItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_document_list, parent, false)
        return SectionItemViewHolder(view)
    }

    /**
     * A section's rows are its column's children, so an empty children list gives a header with no
     * rows.
     */
    override fun getItemCountForSection(section: Int): Int {
        return list[section].children.size
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): HeadViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_document_head_list, parent, false)
        return HeadViewHolder(view)
    }

    /**
     * No section has a footer, which is why the footer binder is empty and the footer factory
     * returns null.
     */
    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    /**
     * section indexes list and position indexes that column's children, so both ids used for
     * matching come from the same pair.
     */
    override fun onBindItemViewHolder(holder: SectionItemViewHolder?, section: Int, position: Int) {
        val item = list[section]
        val sectionItem = item.children[position]
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.document_name).text = sectionItem.name
            findViewById<TextView>(R.id.read_tv).text = sectionItem.reads
            findViewById<TextView>(R.id.size_tv).text = sectionItem.size
            findViewById<TextView>(R.id.download_tv).text = sectionItem.downs
            // The holder is cleared first, so it keeps an item only if the loop breaks on a match.
            holder.downloadItem = null
            downloadItems?.let { items ->
                for (downloadItem in items) {
                    // A download belongs to this row when its chapter_id equals the column id and
                    // its section_id equals the child id, compared ignoring case.
                    if (item.id.equals(downloadItem.chapter_id, true) && sectionItem.id.equals(downloadItem.section_id, true)) {
                        holder.downloadItem = downloadItem
                        break
                    }
                }
            }
            // These defaults describe a row with no matching download: grey text and a visible
            // not-downloaded icon.
            var color = ContextCompat.getColor(context, R.color.color_999999)
            var hidden = View.VISIBLE
            var resource = R.drawable.undownload
            var tvText = "下载教辅"
            // Rows are recycled, so the rectangle background and padding a finished row gets below
            // must be cleared here, or they would show on unrelated rows.
            findViewById<TextView>(R.id.download_tv2).background = null
            findViewById<TextView>(R.id.download_tv2).setPadding(0, 0, 0, 0)
            holder.downloadItem?.apply {
                // Status codes as used here are 0 not downloaded, 1 waiting, 2 downloading, -1
                // failed and 3 finished; any other value keeps the defaults.
                when (status) {
                    0 -> {
                        tvText = "未下载"
                    }
                    2 -> {
                        // Progress is a truncated percentage: download_size 512 of total_size 2048
                        // gives 0.25 * 100 = 25, shown as "25%". With total_size 0 or less the
                        // plain downloading label is used instead of dividing by zero.
                        tvText = if (total_size > 0)
                            (download_size.toFloat() / total_size * 100).toInt().toString() + "%" else "下载中"
                        resource = R.drawable.pausedown
                    }
                    1 -> {
                        tvText = "等待下载"
                        resource = R.drawable.waitingdown
                    }
                    -1 -> {
                        color = Color.RED
                        tvText = "下载失败"
                    }
                    3 -> {
                        hidden = View.GONE
                        color = ContextCompat.getColor(context, R.color.colorPrimary)
                        findViewById<TextView>(R.id.download_tv2).background = ContextCompat.getDrawable(context, R.drawable.gray_solid_rectangle)
                        findViewById<TextView>(R.id.download_tv2).setPadding(24, 16, 24, 16)
                        tvText = "打开"
                    }
                }
            }
            findViewById<ImageView>(R.id.download_button).setImageResource(resource)
            // The button hides only for a finished download, where the text becomes an "open"
            // button.
            findViewById<ImageView>(R.id.download_button).visibility = hidden
            findViewById<TextView>(R.id.download_tv2).text = tvText
            findViewById<TextView>(R.id.download_tv2).setTextColor(color)

            // The tap reads the holder's status when it happens, not when the row was bound, so a
            // downloadItem set later by getDownloadData is seen.
            findViewById<LinearLayout>(R.id.download_ll).setOnClickListener {
                when (holder.downloadItem?.status) {
                    3 -> {
                        listener.onClick(section, position)
                    }
                    else ->{
                        val prefs = PreferenceUtils(context)
                        // With no network at all the tap ends here with a toast.
                        if (!NetUtil.isNetworkAvalibleService(context)) {
                            Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // On a non-Wi-Fi connection the user is warned. Without stored consent for
                        // mobile downloads the consent dialog opens and the tap ends; confirming
                        // it replays this click.
                        if (!NetUtil.isWifi(context)) {
                            Toast.makeText(context, context.getString(R.string.connection_change_to_mobile_tips), Toast.LENGTH_SHORT).show()
                            if (!prefs.canUse3gDownload) {
                                networkAlertDialog(context, findViewById(R.id.download_ll))
                                Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                return@setOnClickListener
                            }
                        }

                        (context as DocumentListActivity).permissionRequest()
                        if ((context as DocumentListActivity).isGetPermissions) {
                            getDownloadData(context, item.id, sectionItem, holder)
                        }

                    }
                }

            }
            // A tap anywhere else on the row reports the same (section, position) as opening a
            // finished download.
            setOnClickListener { listener.onClick(section, position) }
        }


    }

    @SuppressLint("SimpleDateFormat")
    private val formatter = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.CHINA)

    /**
     * Does nothing unless the user is logged in. Otherwise it shows loading, asks ApiDocument for
     * the child's read entry with the "download" action, stores the returned url on the child, and
     * then acts on the holder's current status.
     */
    private fun getDownloadData(context: Context, parentId: String, item: DocumentChild, holder: SectionItemViewHolder) {
        if (UserManager.isLogin(context)) {
            loading.visibility = View.VISIBLE
            val loginName = UserManager.getLoginName(context)

            ApiDocument.getDocumentRead(loginName, item.id, parentId, "download", object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    loading.visibility = View.GONE

                    if (model != null) {
                        item.url = model.url
                        holder.itemView?.apply {
                            // A holder with no download counts as status 0, so the first tap
                            // queues a new download.
                            var itemStatus = 0
                            if (holder.downloadItem != null) itemStatus = holder.downloadItem!!.status!!
                            val prefs = PreferenceUtils(context)

                            // Statuses -1 and 3 have no branch, so for them the request only
                            // refreshes item.url.
                            when (itemStatus) {
                                //开始下载
                                0 -> {
                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.waitingdown)
                                    findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_wait_download)
                                    try {
                                        // The new item starts in status 1 (waiting) and carries
                                        // the column and child ids, so later binds can match it
                                        // back to this row.
                                        val downloadItem = DownloadItem()
                                        downloadItem.status = 1
                                        downloadItem.title = item.name
                                        downloadItem.type = "document"
                                        downloadItem.group_title = categoryName
                                        downloadItem.download_url = item.url
                                        downloadItem.chapter_id = parentId
                                        downloadItem.section_id = item.id
                                        // If Download.add returns false, the row goes back to the
                                        // not-downloaded look and the holder drops the item. Only
                                        // on success does the holder keep it, so the next tap
                                        // takes the waiting branch.
                                        val result = Download.add(downloadItem)
                                        if (!result) {//添加队列失败
                                            findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                            findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.undownload)
                                            findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_undownload)
                                            holder.downloadItem = null
                                        } else {
                                            holder.downloadItem = downloadItem
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                //暂停
                                2 -> {
                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.waitingdown)
                                    findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_wait_download)
                                    // For a running download the row switches to the waiting look
                                    // and Download.stop() is called.
                                    Download.stop()
                                }
                                //等待中
                                1 -> {
                                    //判断网络
                                    if (!NetUtil.isNetworkAvalibleService(context)) {
                                        Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                    if (!NetUtil.isWifi(context) && !prefs.canUse3gDownload) {
                                        Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                    findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.pausedown)
                                    findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_downloading)
                                    // DownloadRunnable is run on HttpUtil's thread pool executor,
                                    // not on the calling thread.
                                    HttpUtil.getThreadPoolExecutor().execute { DownloadRunnable(holder).run() }
                                }
                            }
                        }
                    }
                }

                // Status 1 is handled with a two-button dialog showing the server message without
                // its "(1)" marker. Any other status only shows the message as a toast.
                override fun onFailure(status: Int, message: String) {
                    loading.visibility = View.GONE
                    if (status == 1) {
                        val dialogBuilder = DialogBuilder()
                                .setMessage(message.replace("(1)", ""))
                                .setPositiveText("赚金币")
                                .setNegativeText("算了吧")
                        val dialog = CommonDialogFragment.newInstance(dialogBuilder)
                        dialog.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                            override fun onDialogPositiveClick() {
                                super.onDialogPositiveClick()
                                // The positive button loads the user's info and opens WebActivity
                                // on the virtualSystem rule URL with login_name appended as a
                                // query parameter. If virtualSystem is missing, an error toast is
                                // shown.
                                if (!TextUtils.isEmpty(loginName)) {
                                    ApiUser.info(loginName, object : Network.OnResponseModelListener<UserModel> {
                                        override fun onSuccess(model: UserModel?) {
                                            val virtualSystem = model?.virtualSystem
                                            if (virtualSystem != null) {
                                                val builder = Uri.parse(virtualSystem.rule).buildUpon()
                                                builder.appendQueryParameter("login_name", UserManager.getLoginName(context))
                                                val uri = builder.build()
                                                context.startActivity<WebActivity>("Url" to uri.toString())
                                            } else {
                                                Toast.makeText(context, "异常,请稍后再试.", Toast.LENGTH_SHORT).show()
                                            }
                                        }

                                        override fun onFailure(status: Int, message: String) {
                                            Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT).show()
                                        }

                                        override fun onError(message: String) {
                                            Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT).show()
                                        }
                                    })
                                }
                            }
                        })
                        // The dialog is shown on the hosting activity's fragment manager, which
                        // again needs a DocumentListActivity context.
                        dialog.show((context as DocumentListActivity).supportFragmentManager, "dialog")
                    } else {
                        ToastUtils.showToast(context, message)
                    }
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(context, message)
                    loading.visibility = View.GONE
                }
            })
        }

    }

    /**
     * button is the row's download area. Confirming stores mobile-download consent and calls
     * performClick on it, so the click handler runs again and now passes the mobile check.
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        inflate.findViewById<Button>(R.id.dialog_commit_button).setOnClickListener {
            val prefs = PreferenceUtils(context)
            prefs.saveCanUse3gDownload(true)
            button.performClick()
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
        inflate.findViewById<Button>(R.id.dialog_cancel_im).setOnClickListener {
            dialog!!.dismiss()
        }
        inflate.findViewById<TextView>(R.id.dialog_commit_message).text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"
        // The dialog is created once and reused. If it is already showing it is not shown again,
        // only given fresh content.
        if (dialog == null) dialog = AlertDialog.Builder(context).create()
        if (!dialog!!.isShowing) dialog!!.show()
        // setContentView comes after show() so that the inflated layout replaces the content
        // AlertDialog builds when it is first shown.
        dialog!!.setContentView(inflate)
        // Touching outside the dialog does not close it.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Each header shows the name of its section's column.
     */
    override fun onBindSectionHeaderViewHolder(holder: HeadViewHolder?, section: Int) {
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.tv_head).text = list[section].name
        }
    }

    override fun onBindSectionFooterViewHolder(holder: FooterViewHolder?, section: Int) {
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): FooterViewHolder? {
        return null
    }

    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * downloadItem is the row's matched download. It is reset on every bind and replaced after a
     * queue attempt in getDownloadData, and click handling reads it instead of searching
     * downloadItems again.
     */
    inner class SectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var downloadItem: DownloadItem? = null
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
