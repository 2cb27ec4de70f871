package com.valrato.cc.commuity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.community.CommunityComplaintActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.commuity.activity.CommunityInputActivity;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.listener.ShareListener;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * What the community screens do with a post or comment: comment, like, follow its author, delete or
 * report it, share it. Each change that other open screens show is posted as a CommunityEvent
 * (2 comment added, 3 post like toggled, 4 reply added, 5 comment like toggled, 6 post deleted,
 * 7 comment deleted, 8 author follow toggled).
 */
public class CommunityActions {

    /** Opens the add-birth-record screen (posting needs the user's own chart first). */
    public static void goToAddDoc(Activity activity) {
        // Posting needs the user's own chart first, so this is where the add-doc dialog sends
        // them.
        ActivityUtil.startActivitySlideInRight(activity, AddDocActivity.class);
    }

    /**
     * A dialog with no title whose one button closes it and then opens the add-birth-record
     * screen. There is no cancel button.
     */
    public static void showAddDocDialog(final Activity activity, String message, String button) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle("").setTitleVisible(false).setMessage(message)
                .setPositiveButton(button, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToAddDoc(activity);
                    }
                });
        dialog.show();
    }

    /** Opens the comment input; its text comes back as a CommunityInputEvent tagged with from. */
    public static void goToInput(Activity activity, String hint, String text, String from) {
        Intent intent = new Intent(activity, CommunityInputActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("text", text);
        intent.putExtra("from", from);
        ActivityUtil.startActivityNoAnimation(activity, intent);
    }

    /**
     * Sends a comment on post tid (rtype "0") or a reply to comment rid under top comment farRid
     * (rtype "1"); type is the event posted on success (2 or 4), carrying the new comment or reply.
     */
    public static void comment(final Activity activity, final String tid, String text, String rid, String farRid,
                               String rtype, String rAuthorid, String rtext, String rtime, String gid, final int type) {
        // All reply fields are passed through unchanged; for a plain comment on a post, the caller
        // supplies the rtype "0" form.
        ApiClient.getInstance().communityComment(tid, text, rid, farRid, rtype, rAuthorid, rtext, rtime, gid, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                CommunityEvent event = new CommunityEvent(type, tid);
                JSONObject item = response.optJSONObject("item");
                // Type 2 reads item as a top-level comment; any other type reads it as a reply. If
                // item is absent, the event is still posted, just without a bean.
                if (item != null && type == 2) {
                    event.setReplyItemBean(new Gson().fromJson(item.toString(), CommunityDetailsBean.ReplyItemBean.class));
                } else if (item != null) {
                    event.setZpostItemBean(new Gson().fromJson(item.toString(),
                            CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean.class));
                }
                // The toast and the event come only on success. A failure shows the server
                // message, and check sends the user to log in or bind a phone.
                ToastUtil.show(activity, "评论成功");
                EventBusHelper.eventBusPost(event);
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        });
    }

    /** Likes the post, or takes the like back; the lists learn it from event 3. */
    public static void setLoveForTie(final String tid, String authorId) {
        // Only success is handled here, so a failed toggle posts no event and shows nothing.
        ApiClient.getInstance().loveCommunity(tid, authorId, new JsonCallback() {
            @Override
            public void success(JSONObject response) {
                EventBusHelper.eventBusPost(new CommunityEvent(3, tid));
            }
        });
    }

    /** Likes the comment, or takes the like back (event 5). */
    public static void setLoveForReply(final Activity activity, final String rid, String authorId) {
        ApiClient.getInstance().loveCommunityReply(rid, authorId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // Event 5 names the post from the response's tid, not the comment rid. An absent
                // tid gives "" from optString.
                EventBusHelper.eventBusPost(new CommunityEvent(5, response.optString("tid")));
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        });
    }

    /** Shows a like at once: flips the icon (its selected state) and moves the count by one. */
    public static void setLoveInUi(Activity activity, ImageView likeIcon, TextView likeCountText) {
        // A count that is not a whole number starts from 0 as well.
        int count = 0;
        try {
            count = Integer.parseInt(likeCountText.getText().toString());
        } catch (NumberFormatException e) {
            // an empty count reads as 0
        }
        // The icon's selected state is the only record of the like here. It flips before the
        // server answers and is not rolled back if the request fails.
        boolean liked = !likeIcon.isSelected();
        likeIcon.setSelected(liked);
        likeIcon.setImageResource(liked ? R.drawable.information_liked : R.drawable.information_like);
        // For example, "5" becomes "6" on like and "4" on unlike. An unlike from "0" stays at "0".
        likeCountText.setText(String.valueOf(liked ? count + 1 : Math.max(count - 1, 0)));
    }

    /** Follows the author, or stops following (event 8). */
    public static void setFollow(final Activity activity, final String authorId) {
        ApiClient.getInstance().setFollow(authorId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // A response without isFollow reads as false, so the user sees the unfollow
                // message.
                ToastUtil.show(activity, response.optBoolean("isFollow") ? "关注成功" : "已取消关注");
                // The event carries no post id; the change belongs to the author, who is
                // identified by authorId.
                CommunityEvent event = new CommunityEvent(8, null);
                event.setAuthourId(authorId);
                EventBusHelper.eventBusPost(event);
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        });
    }

    /**
     * The user's own post (type 1) or comment (type 2) may be deleted (event 6 or 7); anyone
     * else's is reported through the complaint screen.
     */
    public static void showDeleteAndReportDialog(final Activity activity, final String authorId, final String id, final int type) {
        // Anything not written by the signed-in user is only reported, never deleted.
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(authorId, PrefsUtil.getUserId())) {
            Intent intent = new Intent(activity, CommunityComplaintActivity.class);
            // Type 1 is a post. Every other type is treated as a comment and sent wrapped in a
            // ReplyInfo.
            if (type == 1) {
                intent.putExtra("complain", "post");
                intent.putExtra("authorId", authorId);
                intent.putExtra("threadId", id);
            } else {
                ReplyInfo replyInfo = new ReplyInfo();
                replyInfo.authorId = authorId;
                replyInfo.id = id;
                intent.putExtra("complain", "reply");
                intent.putExtra("replyInfo", replyInfo);
            }
            ActivityUtil.startActivitySlideInRight(activity, intent);
            return;
        }
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(type == 1 ? "确定删除这个帖子吗？" : "确定删除这条评论吗？").setMessage(null)
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletion starts only after the user confirms. Cancel just closes the
                        // dialog.
                        delete(activity, authorId, id, type);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Type 1 deletes the post; any other type deletes the comment. The event is posted only after
     * the server confirms.
     */
    private static void delete(final Activity activity, String authorId, final String id, final int type) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                ToastUtil.show(activity, "删除成功");
                // a deleted comment's event names its post, whose comment count drops
                EventBusHelper.eventBusPost(new CommunityEvent(type == 1 ? 6 : 7,
                        type == 1 ? id : response.optString("tid")));
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        };
        if (type == 1) {
            ApiClient.getInstance().deleteTheme(authorId, id, callback);
        } else {
            ApiClient.getInstance().deleteReply(authorId, id, callback);
        }
    }

    /** Shares the post's page. */
    public static void shareTie(Activity activity, String tid, String title, String text, Object image, ShareListener listener) {
        // The tid is appended straight to the share URL, so a null tid becomes the text "null".
        new ShareBuilder(activity).setShareType(ShareType.WEBURL).withWeb(UrlBuilder.THREAD_SHARE_URL + tid)
                .setWebTitle(title).setWebDescription(text).setWebThumbImage(image)
                .setShareCallback(listener).commonShare();
    }
}
