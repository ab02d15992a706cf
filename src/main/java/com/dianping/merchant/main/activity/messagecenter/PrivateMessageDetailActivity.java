/*
 * Shows a paged private-message conversation between a shop and one user, and lets the merchant
 * post new messages into it. onCreate reads the target, title, shop and review ids from the intent
 * URI and attaches the inner Adapter. The Adapter loads pages lazily: rendering its trailing
 * loading row calls loadNewPage, which calls notificationTask to post a getmessages request.
 * onRequestFinish and onRequestFailed tell the page request from the send request by identity and
 * clear the matching field, so each field also serves as an in-flight guard. mshopUserId comes
 * from each accepted page and decides which bubble layout every message gets.
 */
package com.dianping.merchant.main.activity.messagecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.NotificationItem;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class PrivateMessageDetailActivity extends MerchantActivity  implements AdapterView.OnItemClickListener,View.OnClickListener{


	Adapter adapter ;

	MApiService mapi ;
	/**
	 * Page fetch in flight; while non-null, loadNewPage starts no other fetch, and the callbacks
	 * match responses against it by reference.
	 */
	MApiRequest notificationRequest ;
	/**
	 * Send in flight; while non-null, sendMsg returns at once, so only one message posts at a
	 * time.
	 */
	MApiRequest sendRequest;
	/**
	 * Text of the pending send, kept so the success callback can echo exactly what was posted even
	 * if the input box changes meanwhile.
	 */
	String sendingContent;

    protected ListView listView ;
    protected FrameLayout emptyView;

    /**
     * Account token; notificationTask treats a null or empty value as having no session and
     * answers with an empty, finished page instead of a request.
     */
    String mEdper =null;

    EditText inputBox;
    private String name =null;
    private int targetid ;
    private int mShopId;
    private int mReviewId;
    /**
     * Id of the shop side of the conversation, taken from each accepted page and from saved state;
     * a message whose UserId equals it is drawn as outgoing.
     */
    private int mshopUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
		Uri uri = getIntent().getData();
		// targetid and name are required; shopid and reviewid fall back to 0 below, and a
		// non-numeric targetid makes parseInt throw NumberFormatException.
		if (uri == null || uri.getQueryParameter("targetid") == null || uri.getQueryParameter("name") == null) {
			finish();
		} else {
			targetid = Integer.parseInt(uri.getQueryParameter("targetid"));
			name = uri.getQueryParameter("name");
			String shopId = uri.getQueryParameter("shopid");
			if(shopId==null)
				shopId="0";
			mShopId = Integer.parseInt(shopId);
			// The shopId local is reused to hold the reviewid text.
			shopId = uri.getQueryParameter("reviewid");
			if(shopId==null)
				shopId="0";
			mReviewId =Integer.parseInt(shopId);

			this.setTitle(name);
		}

		// Without a token the login screen opens and mEdper stays null, so page loads take the
		// empty-token path.
		if (accountService().edper()!=null)
			mEdper = accountService().edper();
		else{
			this.gotoLogin();
		}

		inputBox = (EditText)this.findViewById(R.id.input_text);
		View sendBtn = this.findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
        // The fresh adapter has isEnd false, so getCount returns 1 and the single loading row's
        // getView starts the first fetch.
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	}

	public void gotoLogin() {
        IntentUtils.login(this);
	}

    /**
     * Must run before onCreate touches listView; it inflates the layout and binds the list and its
     * empty view.
     */
    protected void setupView() {
        super.setContentView(R.layout.list_frame_for_msg_detail);
        listView = (ListView) findViewById(R.id.list);
        emptyView = (FrameLayout) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
    }

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.send_btn){
			sendMsg();
		}
	}

	void sendMsg(){
		// Ignores taps while a send is pending, so double taps do not post twice.
		if (sendRequest!=null) return;
		String content = inputBox.getText().toString();
		// Only a zero-length input is dropped; whitespace-only text is still sent.
		if (content.length()==0) return ;
		sendingContent = content;

		mapi = (MApiService) getService("mapi");
		RequestUrlBuilder url = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
		url.appendPath("merchant/common/sendprivatemsg.mp");

		sendRequest = BasicMApiRequest.mapiPost(url.buildUrl(),
			"content",content,
			"reviewid",String.valueOf(mReviewId),
			"shopid",String.valueOf(mShopId),
			"targetid",String.valueOf(targetid));
		mapi.exec(sendRequest,PrivateMessageDetailActivity.this);
	}


	/**
	 * Fetches the page that begins at startIndex; the reply is routed through onRequestFinish to
	 * appendNotification.
	 */
	void notificationTask(String accessToken ,int startIndex ){
		// The synthetic page has StartIndex 0 and IsEnd true, so appendNotification accepts it
		// only while nextStartIndex is 0, and it then stops all further loading.
		if(TextUtils.isEmpty(accessToken)){
				DPObject result = new DPObject("ResultList").edit().putInt("RecordCount", 0).putInt("StartIndex", 0).putBoolean("IsEnd",true).putArray("List", new DPObject[0]).generate();
			endTask( result );
			return ;
		}
		mapi = (MApiService) getService("mapi");
		RequestUrlBuilder url = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
		url.appendPath("merchant/common/getmessages.mp");
		notificationRequest = BasicMApiRequest.mapiPost(url.buildUrl(),
			"start", String.valueOf(startIndex),
			"reviewid", String.valueOf(mReviewId),
			"shopid",String.valueOf(mShopId),
			"targetid",String.valueOf(targetid));

		mapi.exec(notificationRequest, PrivateMessageDetailActivity.this);
	}

	/**
	 * Local completion path for the synthetic page, with the same appending and unread-count reset
	 * as a successful fetch.
	 */
	private void endTask(DPObject result ){
		adapter.appendNotification(result);
		SharedPreferences preferences = preferences();
		SharedPreferences.Editor edit = preferences.edit();
		// Resets the stored unread count to 0 because the conversation has now been viewed.
		edit.putInt("my_notification_count", 0);
		edit.apply();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (adapter.getCount() >= position) {
            Object obj = adapter.getItem(position);
            // Loading and error rows are not DPObjects, so taps on them do nothing.
            if(obj instanceof DPObject) {
                DPObject item = (DPObject)obj;
                if (item.getArray("Actions") != null && item.getArray("Actions").length > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("操作");
                    // Each action's ID becomes a dialog label, and its Name is later parsed as the
                    // URI to open.
                    String[] actionNames = new String[item.getArray("Actions").length];
                    for(int i = 0; i < item.getArray("Actions").length; i++) {
                        actionNames[i] = item.getArray("Actions")[i].getString("ID");
                    }
                    builder.setItems(actionNames,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item is looked up again by position when the choice is made, and
                            // the length check keeps which inside the current Actions array.
                            Object obj = adapter.getItem(position);
                            if(obj instanceof DPObject) {
                                DPObject item = (DPObject)obj;
                                if (item.getArray("Actions") != null && item.getArray("Actions").length > which) {
                                    try {
                                        Uri uri = Uri.parse(item.getArray("Actions")[which].getString("Name"));
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // adapter already exists here because onCreate runs before state is restored.
        adapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if(adapter != null) {
            // Aborts any pending page or send request so no callback reaches the closed screen.
            adapter.onFinish();
        }
        super.onDestroy();
    }


	@Override
	public void onRequestFinish(MApiRequest req, MApiResponse resp) {
		// Responses are matched to requests by reference, so each branch handles only its own
		// request.
		if(req == notificationRequest) {
            DPObject result = null;
            Object res = resp.result();
            if(res instanceof DPObject) {
                result = (DPObject)res;
            }
            // A reply that is not a DPObject goes through the failure path, which records an error
            // on the adapter.
            if ( result == null) {
                onRequestFailed(req, resp);
                return ;
            }
			adapter.appendNotification(result);
			SharedPreferences preferences = preferences();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("my_notification_count", 0);
            edit.apply();
			// Clearing the field lets the next loading row start the following page.
			notificationRequest = null;
		}
		if (req == sendRequest){
				Date d=new Date();
				long dt=d.getTime();

				// The sent message is echoed locally with UserId set to mshopUserId, so getView
				// draws it as outgoing; the text goes in Quote and Content is empty.
				DPObject obj_add= new DPObject("Notification").edit().putInt("Uid", 0).putInt("UserId", mshopUserId).putString("Name",accountService().accountName()).putString("Image", null).putString("Content", "").putInt("ContentStyle", 0).
									putString("Quote", sendingContent).putTime("Time", dt).generate();
				adapter.notifications.add(obj_add);
				// The next fetch starts after every local row, including echoes; for example, 20
				// fetched messages plus 1 sent gives a start index of 21.
				adapter.nextStartIndex = adapter.notifications.size();
				adapter.notifyDataSetChanged();

				// Scrolls to the newest message at the bottom.
				if(adapter.notifications.size() > 0)
					listView.setSelection(adapter.notifications.size() - 1);

				inputBox.setText("");
			sendRequest = null;
		}
	}



	@Override
	public void onRequestFailed(MApiRequest req, MApiResponse resp) {
		if(req == notificationRequest) {
            // Stores the server message and marks the list ended, which stops further automatic
            // page loads.
            adapter.setError(resp.message().content());
            notificationRequest = null;
		}
		if (req == sendRequest){
			// The guard is cleared before the dialog so that the resend button's sendMsg call is
			// not blocked.
			sendRequest = null;

			new AlertDialog.Builder(PrivateMessageDetailActivity.this)
			.setMessage("发送失败！")
			.setPositiveButton("重发", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// A resend reads the input box again, so it sends whatever text is there at
					// that moment.
					sendMsg();
				}
			})
			.setNegativeButton("取消 ", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					inputBox.setText("");
				}
			})
			.show();
		}
	}

	/**
	 * Backs the list with the loaded messages plus, while the list is not ended, one trailing row
	 * that shows LOADING or, once errorMsg is set, ERROR.
	 */
	class Adapter extends BasicAdapter {

        ArrayList<DPObject> notifications = new ArrayList<DPObject>();
        int nextStartIndex;
        boolean isEnd;
        int recordCount = -1;
        protected String errorMsg;

        @Override
        public int getCount() {
            // For example, 5 messages with more to load gives 6 rows, and position 5 is the
            // loading row.
            return isEnd ? notifications.size() : notifications.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < notifications.size() ? notifications.get(position) : (errorMsg == null ? LOADING : ERROR);
        }

        @Override
        public long getItemId(int position) {
            Object item = getItem(position);
            // Messages use their ID, loading rows use the negated position, and every other row
            // shares Integer.MIN_VALUE.
            return item instanceof DPObject? ((DPObject)item).getInt("ID") : item == LOADING ? -position : Integer.MIN_VALUE;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            // Message, loading and error rows use view types 0, 1 and 2, so recycled views match
            // their kind.
            return item instanceof DPObject ? 0 : item == LOADING ? 1 : 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            Object object = getItem(position);
            if (object instanceof DPObject) {
            	DPObject item = (DPObject)object;
                NotificationItem notification = null;
                // A recycled NotificationItem is reused only when its direction matches; otherwise
                // a fresh layout is inflated below.
                if(convertView instanceof NotificationItem) {
                    notification = (NotificationItem)convertView;
                    view = notification;
                }
                DefaultAccountService accountService = accountService();
                // Messages from the shop side use the right-hand layout and are flagged isTo, and
                // every other sender uses the plain layout.
                if  ((accountService!= null) && item.getInt("UserId")== mshopUserId){  //from shop to user
                    if (view == null || !notification.getIsTo()) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_message_item_r, parent, false);
                        notification = (NotificationItem)view;
                        notification.setIsTo(true);
                    }
                }else
                if ((accountService!= null) && item.getInt("UserId")!= mshopUserId  ){ //from user to shop
                    if (view == null || notification.getIsTo()) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_message_item, parent, false);
                        notification = (NotificationItem)view;
                        notification.setIsTo(false);
                    }
                }

                if (view != null) {
                    notification.setNotification(item);
                }
            } else if (object == LOADING) {
                // Drawing the loading row is what triggers the next fetch, and the pending-request
                // check in loadNewPage prevents duplicate fetches on repeated redraws.
                if (errorMsg == null) {
                    loadNewPage();
                }
                view = getLoadingView(parent, convertView);
            } else {
            	
                // The retry callback tries loadNewPage again.
                view = getFailedView(errorMsg, new LoadingErrorView.LoadRetry(){
                    @Override
                    public void loadRetry(View view) {
                        loadNewPage();
                    }}, parent, convertView);
            }
            return view;
        }

        public void setError(String error) {
            errorMsg = error;
            isEnd = true;
            notifyDataSetChanged();
        }

        /**
         * Returns true only when a fetch actually started; clearing errorMsg makes the trailing
         * row show LOADING again.
         */
        public boolean loadNewPage() {
            boolean loading = false;
            if (!isEnd && notificationRequest == null) {
                errorMsg = null;
                notificationTask(mEdper, nextStartIndex);
                notifyDataSetChanged();
                loading = true;
            }
            return loading;
        }
        
        

        public void appendNotification(DPObject res) {
            // A page is accepted only if it starts where the list currently ends. For example,
            // with nextStartIndex 20, a reply with StartIndex 20 is appended and sets the index to
            // its NextStartIndex, while a stale or duplicate reply is ignored.
            if (res.getInt("StartIndex") == nextStartIndex) {
                if (res.getArray("List") != null && res.getArray("List").length > 0) {
                    notifications.addAll(Arrays.asList(res.getArray("List")));
                }
                nextStartIndex = res.getInt("NextStartIndex");
                isEnd = res.getBoolean("IsEnd");
                recordCount = res.getInt("RecordCount");
                // Every accepted page updates the shop-side user id that getView compares against.
                mshopUserId = res.getInt("UserId");
                notifyDataSetChanged();
                if(adapter.notifications.size() > 0)
    				listView.setSelection(adapter.notifications.size() - 1);
            }
        }

        /**
         * Aborts with a null handler; the fields are left set.
         */
        public void onFinish() {
            if(notificationRequest != null){
                mapi.abort(notificationRequest, (RequestHandler<MApiRequest, MApiResponse>) null, true);
            }
            if (sendRequest!=null){
                mapi.abort(sendRequest , (RequestHandler<MApiRequest, MApiResponse>) null , true);
            }
        }

        /**
         * Returns the adapter to its starting state, where recordCount -1 means the total is not
         * yet known; the next loading row fetches from index 0.
         */
        public void reset() {
            onFinish();
            notifications = new ArrayList<DPObject>();
            nextStartIndex = 0;
            isEnd = false;
            recordCount = -1;
            errorMsg = null;
            notifyDataSetChanged();
        }

        public void onRestoreInstanceState(Bundle savedInstanceState) {
            // When nothing was saved, the list falls back to empty so later size() calls do not
            // fail.
            notifications = savedInstanceState.getParcelableArrayList("notifications");
            if (notifications == null) {
                notifications = new ArrayList<DPObject>();
            }
            nextStartIndex = savedInstanceState.getInt("nextStartIndex");
            isEnd = savedInstanceState.getBoolean("isEnd");
            recordCount = savedInstanceState.getInt("recordCount");
            errorMsg = savedInstanceState.getString("error");
            mshopUserId = savedInstanceState.getInt("shopUserId");
            notifyDataSetChanged();
        }

        /**
         * Saves the paging position, the error and the shop-side id along with the messages, so
         * bubble direction and the next fetch survive recreation.
         */
        public void onSaveInstanceState(Bundle outState) {
            outState.putParcelableArrayList("notifications", notifications);
            outState.putInt("nextStartIndex", nextStartIndex);
            outState.putBoolean("isEnd", isEnd);
            outState.putInt("recordCount", recordCount);
            outState.putString("error", errorMsg);
            outState.putInt("shopUserId", mshopUserId);
        }
        
    }
}
