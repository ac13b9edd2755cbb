/*
 * Shows the phone's contacts in a list so the user can add them to one named group, whose title is
 * held in the static mGroupTitle. onCreate builds the screen. getContactsList then either reuses
 * the contacts cached in Globals.CONTACTS_LIST or queries the phone store and starts a
 * ListViewContactsLoader, whose callback processListViewContactsLoaderFinish refills the list as
 * it grows. When the list size equals Globals.CONTACTS_LIST_CURCOR_LENGHT, the options menu is
 * rebuilt, which turns on the search box and the swipe handler. A swipe either way adds the
 * contact to the group, or opens a dialog for a contact with several numbers; searching swaps in a
 * filtered list that the swipe handler then reads from.
 */
package alrono.quickdial.activities_app;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.adapters.ContactsAdapter;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.fragments.dialogs.ContactDialogPhoneNumberOptions;
import alrono.quickdial.fragments.dialogs.GroupContactsDialog;
import alrono.quickdial.interfaces.RecyclerViewClickListener;
import alrono.quickdial.models.Contact;
import alrono.quickdial.swipe.SwipeController;
import alrono.quickdial.tools.ListViewContactsLoader;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * The activity is its own listener for row clicks, search text and loader results, so no separate
 * listener objects are created.
 */
public class ContactActivity extends AppCompatActivity implements
        RecyclerViewClickListener,
        SearchView.OnQueryTextListener,
        ListViewContactsLoader.OnListViewContactsLoaderResponse {

    /**
     * Row position of the last swipe made while a search filter was active; onQueryTextChange
     * scrolls back to it after re-filtering, and -1 means no such swipe yet.
     */
    int _position = -1;
    /**
     * Stays null until the first search text change; onSwiped checks it to decide whether swipe
     * positions index this filtered list or the full Globals.CONTACTS_LIST.
     */
    List<Contact>  _filteredModelList = null;

    /**
     * Static, so the scroll position outlives the activity instance. The scroll listener sets it
     * to the first visible row, an intent extra can override it, and getContactsList, the loader
     * callback and onResume scroll back to it.
     */
    private static int mContactPosition = -1;
    /**
     * Set in onCreate and then used by getContactsList for the phone query and handed to the
     * loader.
     */
    public static ContentResolver mContentResolver;

    /**
     * Static, so the constructors below can set it before Android creates the instance that shows
     * the screen; an intent extra can replace it in onCreate.
     */
    static String mGroupTitle = "";

    @BindView(R.id.list) public  RecyclerView mRecyclerView;

    private LinearLayout mLLEmpty;
    private TextView      mTvEmpty;
    private ContactsAdapter mContactsAdapter;
    private ItemTouchHelper mItemTouchHelper;
    public LinearLayout mLinearLayout;

    private Context mContext;
    private GetPreferences mGetPreferences;

    private FrameLayout mFabFrame;
    private TextView mTVfab;

    public AdView mAdView;

    private InterstitialAd mPublisherInterstitialAd;

    private final SwipeController swipeController = null;
    /**
     * These aliases of this let code inside anonymous classes, such as the swipe callback, pass
     * the activity as a listener.
     */
    private final RecyclerViewClickListener onRecyclerViewClickListener = this;
    private final SearchView.OnQueryTextListener mSearchViewOnQueryTextListener = this;
    private final ListViewContactsLoader.OnListViewContactsLoaderResponse mListViewContactsLoaderResponse = this;

    public ContactActivity(){

    }

    /**
     * Only stores the group title in the shared static field; the instance built here is not the
     * one shown on screen.
     */
    public ContactActivity(String grouptitle){
        ContactActivity.mGroupTitle = grouptitle;
    }

    /**
     * Stores the group title and the scroll position to restore in the shared static fields; the
     * name and context arguments are not kept.
     */
    public ContactActivity(String grouptitle, int contactposition, String contactname, Context context){
        ContactActivity.mGroupTitle = grouptitle;
        ContactActivity.mContactPosition = contactposition;

    }

    /**
     * Case-insensitive substring match on contact names, keeping the order of the input. For
     * example, the query "An" becomes "an", so "Dana" ("dana") is kept and "Bob" is dropped. An
     * empty query keeps every contact.
     */
    private static List<Contact> filter(List<Contact> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<Contact> filteredModelList = new ArrayList<>();
        for (int i = 0; i<models.size(); i ++){
            final Contact model = models.get(i);
            final String text = model.getContactName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ButterKnife.bind(this);

        // The application context outlives the activity, and it is what the adapters and the
        // loader receive.
        mContext = getApplicationContext();
        mGetPreferences = new GetPreferences(this, getResources());

        mContentResolver = this.getContentResolver();

        mRecyclerView = findViewById(R.id.list);

        mLLEmpty = findViewById(R.id.llEmptyList);
        mTvEmpty = findViewById(R.id.tvEmptyList1);
        mTvEmpty.setVisibility(View.VISIBLE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mFabFrame = findViewById(R.id.fabFrame);
        mTVfab = findViewById(R.id.tVfabContactsList);

        // The label over the floating button reads the contacts title, a line break, then the
        // group title; any failure here is only logged.
        try {
            mTVfab.setText(getString(R.string.contacts_in).concat("\n").concat(mGroupTitle));
        } catch (Exception e){
            e.printStackTrace();
        }

        FloatingActionButton fabAddContactsInGroup = findViewById(R.id.fabAddContactsInGroup);
        // Opens the group-contacts dialog for the current group, passing the title under
        // "group_name".
        fabAddContactsInGroup.setOnClickListener(v -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            GroupContactsDialog contactDialog = new GroupContactsDialog();

            Bundle contactGroupData = new Bundle();
            contactGroupData.putString("group_name", mGroupTitle);

            contactDialog.setArguments(contactGroupData);

            contactDialog.show(fragmentManager, "");
        });

        mLinearLayout = findViewById(R.id.container);

        setCustomBackground();

        // On the first visit there is no cache, so an empty list is created for getContactsList to
        // test and for the adapter to hold.
        if(Globals.CONTACTS_LIST == null){
            Globals.CONTACTS_LIST = new ArrayList<>();
            mLLEmpty.setVisibility(View.GONE);
        }

        // Either shows the cached contacts or starts loading them from the phone.
        getContactsList();

        if(Globals.CONTACTS_LIST != null && Globals.CONTACTS_LIST.size() > 0){
            mLLEmpty.setVisibility(View.GONE);
        }

        ColorDrawable cd;

        // Before API 23 the colour lookup takes no theme, so the older overload is used there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            cd = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        else
            cd = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));

        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab);
        ab.setBackgroundDrawable(cd);

        // The title reads "Contacts", and the subtitle names the add-contacts action and the
        // target group.
        Utils.setListTitle(ContactActivity.this, " "
                .concat(this.getResources().getString(R.string.contacts)));

        getSupportActionBar().setSubtitle(" > "
                .concat(getResources().getString(R.string.add_contacts))
                .concat(" ").concat(this.getResources().getString(R.string.to))
                .concat(" ")
                + mGroupTitle);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = Objects.requireNonNull(
                ContextCompat.getDrawable(getBaseContext(), R.drawable.recycleview_divider));
        ((DividerItemDecoration) dividerItemDecoration).setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setScrollbarFadingEnabled(true);
        // The adapter wraps Globals.CONTACTS_LIST itself, so rows added to that list show after a
        // notify or a new adapter.
        mContactsAdapter = new ContactsAdapter(Globals.CONTACTS_LIST, this, mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mContactsAdapter);

        // Records the first visible row on every scroll so that later adapter swaps and onResume
        // can return to it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mContactPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });

        // When launched with extras, the position, the group title and the name of a contact just
        // added come from the intent and replace the static values.
        Bundle extras = getIntent().getExtras();

        String contactName;
        if (extras != null){
            mContactPosition = extras.getInt("position");

            contactName = extras.getString("contact_name");
            mGroupTitle = extras.getString("contact_group");

            // When a contact name came with the intent, a confirmation toast tells the user that
            // this contact was added.
            if(!contactName.equalsIgnoreCase("")){
                Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_rate_right_100);

                Utils.showCustomToast(
                        mContext, image, contactName
                                .concat("\n".concat(getResources()
                                        .getString(R.string.has_added))),
                        Globals.GRAVITY_CENTER, 0);
            }

            // A fresh adapter is set so the list is bound again before scrolling to the passed
            // position.
            mContactsAdapter = new ContactsAdapter(Globals.CONTACTS_LIST, this, mContext);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(mContactsAdapter);

            mRecyclerView.scrollToPosition(mContactPosition);

        }

        // The 5000 ms tick interval is longer than the 3000 ms total, so no tick is used and only
        // onFinish runs. After 3 seconds it hides the group label over the floating button.
        new CountDownTimer(3000, 5000){

            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                mFabFrame.setBackground(null);
                mTVfab.setVisibility(View.GONE);

            }

        }.start();

        MobileAds.initialize(this, initializationStatus -> {
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // The loaded interstitial is kept in mPublisherInterstitialAd, which is reset to null when
        // loading fails.
        InterstitialAd.load(
                this,
                getResources().getString(R.string.admob_adv_full_cntcts),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mPublisherInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mPublisherInterstitialAd = null;
                    }
                });

        // The banner reuses the same ad request.
        mAdView = findViewById(R.id.adViewContactBanner);
        mAdView.loadAd(adRequest);
    }

    /**
     * Chooses between the cached contacts and a fresh load. When the cache is empty, it first
     * counts the phone entries to tell "no contacts" apart from "still loading".
     */
    private void getContactsList() {

        // A non-empty cache is shown at once, scrolled to the saved position when one is set (-1
        // means none).
        if (Globals.CONTACTS_LIST.size() > 0){

            mContactsAdapter = new ContactsAdapter(Globals.CONTACTS_LIST, this, mContext);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(mContactsAdapter);

            if (mContactPosition != -1){
                mRecyclerView.scrollToPosition(mContactPosition);
            }

        } else {
            // Phone rows sorted by display name; here the cursor only supplies a count and is
            // closed in the finally block.
            Cursor phones = mContentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  null,
                    null, "display_name ASC");

            try {

                if (phones != null) {
                    if (phones.getCount() == 0 ) {

                        mLLEmpty.setVisibility(View.VISIBLE);
                        mTvEmpty.setVisibility(View.VISIBLE);
                        mTvEmpty.setText(getResources()
                                .getString(R.string.no_contacts));
                        mContactsAdapter.notifyDataSetChanged();

                    } else {
                        // The loading text is shown while the loader delivers contacts through
                        // processListViewContactsLoaderFinish.
                        mLLEmpty.setVisibility(View.VISIBLE);
                        mTvEmpty.setVisibility(View.VISIBLE);
                        mTvEmpty.setText(getResources()
                                .getString(R.string.loading));

                        new ListViewContactsLoader(
                                mContentResolver,
                                mContext,
                                mListViewContactsLoaderResponse);

                        mTvEmpty.setVisibility(View.GONE);
                        mContactsAdapter.notifyDataSetChanged();
                        // Rebuilds the menu so onCreateOptionsMenu checks again whether search and
                        // swipe can be enabled.
                        invalidateOptionsMenu();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (phones != null) {
                    phones.close();
                }
            }
        }
    }

    /**
     * Builds a swipe-only touch helper, with drag disabled since onMove returns false. Left and
     * right swipes both add the swiped contact to the current group. It is called from
     * onCreateOptionsMenu once all contacts are loaded.
     */
    private void initSwipe(){
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                Bitmap iconOk = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_rate_right_100);
                Bitmap iconErr = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_error_filled_100);

                MainAdapter mainAdapter = new MainAdapter(null, mContext);

                ContactDialogPhoneNumberOptions contactDialog;
                String contactPhoneNumber;
                FragmentManager fragmentManager;
                Contact contactItem;

                // The swiped position indexes whichever list the adapter shows: the filtered list
                // after a search, otherwise the full cached list.
                if(_filteredModelList != null) {
                    int position = viewHolder.getBindingAdapterPosition();
                    _position = position;

                    boolean checkContactInCurrentGroup;

                    contactItem = _filteredModelList.get(position);

                    long contactListId = contactItem.getContactListId();
                    String contactName = contactItem.getContactName();
                    contactPhoneNumber = contactItem.getContactPhoneNumber();

                    // Setting this fresh adapter later binds every row again, so the row that was
                    // swiped off screen is drawn again.
                    ContactsAdapter contactsAdapter = new ContactsAdapter(_filteredModelList, onRecyclerViewClickListener, mContext);

                    // Checked against the group by list id and name before adding, so a contact
                    // already in the group is reported instead of being added twice.
                    checkContactInCurrentGroup = mainAdapter.isContactInGroupByIDAndName(
                            mContext, contactListId, contactName, mGroupTitle);

                    if(i == ItemTouchHelper.RIGHT || i == ItemTouchHelper.LEFT){

                        contactPhoneNumber = contactItem.getContactPhoneNumber();

                        // Numbers joined by " | " mean the contact has several numbers, so a
                        // dialog with the contact's data lets the user choose one instead of
                        // adding right away.
                        if (contactPhoneNumber.contains(" | ")){

                            fragmentManager = getSupportFragmentManager();

                            contactDialog = new ContactDialogPhoneNumberOptions();
                            contactDialog.setArguments(putContactDataInBundle(
                                    contactItem, position, contactPhoneNumber));

                            contactDialog.show(fragmentManager, "");
                        } else {

                            if(!checkContactInCurrentGroup){
                                mainAdapter.addContactToContactsGroupList(contactItem, mGroupTitle);

                                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                mRecyclerView.setAdapter(contactsAdapter);

                                mRecyclerView.scrollToPosition(position);

                                Utils.showCustomToast(mContext, iconOk,
                                        contactItem.getContactName()
                                                .concat("\n".concat(getResources()
                                                        .getString(R.string.has_added))),
                                        Globals.GRAVITY_CENTER, 0);

                            } else {
                                // Even when the contact is already in the group, the adapter is
                                // replaced so the swiped row returns, then an error toast is
                                // shown.
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                mRecyclerView.setAdapter(contactsAdapter);

                                mRecyclerView.scrollToPosition(position);

                                Utils.showCustomToast(mContext, iconErr,
                                        contactItem.getContactName()
                                                .concat("\n".concat(getResources()
                                                        .getString(R.string.exists_in_current_group))),
                                        Globals.GRAVITY_CENTER, 0);
                            }
                        }
                    }

                } else {

                    int position = viewHolder.getBindingAdapterPosition();
                    boolean checkContactInCurrentGroup;

                    // Without an active filter, the swiped position maps straight into
                    // Globals.CONTACTS_LIST.
                    contactItem = Globals.CONTACTS_LIST.get(position);

                    long contactListId = contactItem.getContactListId();
                    String contactName = contactItem.getContactName();

                    ContactsAdapter contactsAdapter = new ContactsAdapter(Globals.CONTACTS_LIST, onRecyclerViewClickListener, mContext);

                    checkContactInCurrentGroup = mainAdapter.isContactInGroupByIDAndName(
                            mContext, contactListId, contactName, mGroupTitle);

                    if(i == ItemTouchHelper.RIGHT || i == ItemTouchHelper.LEFT){

                        contactPhoneNumber = contactItem.getContactPhoneNumber();

                        if (contactPhoneNumber.contains(" | ")){

                            fragmentManager = getSupportFragmentManager();

                            contactDialog = new ContactDialogPhoneNumberOptions();
                            contactDialog.setArguments(putContactDataInBundle(
                                    contactItem, position, contactPhoneNumber));

                            contactDialog.show(fragmentManager, "");
                        } else{

                            if(!checkContactInCurrentGroup){
                                mainAdapter.addContactToContactsGroupList(contactItem, mGroupTitle);

                                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                mRecyclerView.setAdapter(contactsAdapter);

                                mRecyclerView.scrollToPosition(position);

                                Utils.showCustomToast(mContext, iconOk,
                                        contactItem.getContactName()
                                                .concat("\n".concat(getResources()
                                                        .getString(R.string.has_added))),
                                        Globals.GRAVITY_CENTER, 0);

                            } else {
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                mRecyclerView.setAdapter(contactsAdapter);

                                mRecyclerView.scrollToPosition(position);

                                Utils.showCustomToast(mContext, iconErr,
                                        contactItem.getContactName()
                                                .concat("\n".concat(getResources()
                                                        .getString(R.string.exists_in_current_group))),
                                        Globals.GRAVITY_CENTER, 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c,
                                    @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY,
                                    int actionState,
                                    boolean isCurrentlyActive) {

                // Draws the swipe background and icon under the row being moved, then lets the
                // superclass move the row by dX.
                mRecyclerView = recyclerView;

                View itemView = viewHolder.itemView;
                // The icon size is a third of the row height. For a 90 px row, width is 30, so the
                // icon fills a 30×30 box set one third in from the swiped edge and 30 px from the
                // top and bottom.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;

                Paint p = new Paint();
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    // A positive dX is a right swipe, so the background grows from the left edge
                    // to dX.
                    if(dX > 0){

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3, getTheme()));
                        else
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3));
                        RectF background = new RectF((float) itemView.getLeft(),
                                (float) itemView.getTop(),
                                dX,
                                (float) itemView.getBottom());
                        c.drawRect(background,p);

                        Bitmap iconAddToGroup = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_add_to_group);
                        RectF icon_dest = new RectF(
                                (float) itemView.getLeft() + width,
                                (float) itemView.getTop() + width,
                                (float) itemView.getLeft() + 2 * width,
                                (float) itemView.getBottom() - width);
                        c.drawBitmap(iconAddToGroup,null,icon_dest,p);

                    } else {

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3, getTheme()));
                        else
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3));

                        // On a left swipe dX is negative, so right + dX is the left side of the
                        // revealed strip.
                        RectF background = new RectF(
                                (float) itemView.getRight() + dX,
                                (float) itemView.getTop(),
                                (float) itemView.getRight(),
                                (float) itemView.getBottom());
                        c.drawRect(background,p);

                        Bitmap iconAddToGroup = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_add_to_group);
                        RectF icon_dest = new RectF(
                                (float) itemView.getRight() - 2 * width,
                                (float) itemView.getTop() + width,
                                (float) itemView.getRight() - width,
                                (float) itemView.getBottom() - width);

                        c.drawBitmap(iconAddToGroup,null,icon_dest,p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // Each menu rebuild calls this, so the helper from the last one is detached first.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Packs the swiped contact, its number string, the current group and the row position into the
     * arguments read by the phone-number options dialog.
     */
    private Bundle putContactDataInBundle(
            Contact contactItem,
            int position,
            String contactPhoneNumber){
        Bundle contactData = new Bundle();
        contactData.putLong("contactlistid", contactItem.getContactListId());
        contactData.putString("contactname", contactItem.getContactName());
        contactData.putString("contactphoto", contactItem.getContactPhotoURL());
        contactData.putString("contact_phones", contactPhoneNumber);
        contactData.putString("contactemail", contactItem.getContactEmail());
        contactData.putString("contactgroup", mGroupTitle);
        contactData.putInt("position", position);
        return contactData;
    }

    @Override
    public void recyclerViewListClicked(View mView, int mPosition) {}

    @Override
    public boolean onQueryTextSubmit(String s) { return false; }

    /**
     * Each keystroke filters the full cached list again and shows the result in a new adapter. It
     * then returns to the last swiped position, if any, and returns true to mark the query as
     * handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        _filteredModelList = filter(Globals.CONTACTS_LIST, newText);

        mContactsAdapter = new ContactsAdapter(_filteredModelList, this, mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mContactsAdapter);

        if (_position != -1){
            mRecyclerView.scrollToPosition(_position);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search stays hidden, and swipe stays off, until the cached list size equals
        // Globals.CONTACTS_LIST_CURCOR_LENGHT, the count treated as a complete load.
        getMenuInflater().inflate(R.menu.menu_contact, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

        if(Globals.CONTACTS_LIST.size() == Globals.CONTACTS_LIST_CURCOR_LENGHT){

            initSwipe();
            searchItem.setVisible(true);

            // The search view reports text changes to this activity and takes its searchable setup
            // from this activity's component.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(mSearchViewOnQueryTextListener);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The progress dots added to the loading text, kept between loader callbacks.
     */
    String points = "";
    @Override
    public void processListViewContactsLoaderFinish(ArrayList<Contact> contactList) {
        Globals.CONTACTS_LIST = contactList;
        int _currentSize = contactList.size();
        mLLEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.VISIBLE);

        // While loading, refresh the list every 25 contacts and cycle the progress dots
        if (_currentSize < Globals.CONTACTS_LIST_CURCOR_LENGHT){
            // The screen is refreshed only at multiples of 25, including 0, so the adapter is not
            // rebuilt for every contact.
            if (_currentSize % 25 == 0){

                // The dots cycle through 0 to 3 groups: the length goes 0, 3, 6, 9, and at 9 it
                // resets to empty.
                if(points.length() < 9){
                    points = points.concat(" . ");
                } else {
                    points = "";
                }

                mContactsAdapter = new ContactsAdapter(Globals.CONTACTS_LIST, this, mContext);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(mContactsAdapter);

                if (mContactPosition != -1){
                    mRecyclerView.scrollToPosition(mContactPosition);
                }

                mTvEmpty.setText(getResources().getString(R.string.loading_contacts).concat(points));
            }
        }

        // On a complete load the menu is rebuilt to enable search and swipe, and the loading view
        // is hidden.
        if (_currentSize == Globals.CONTACTS_LIST_CURCOR_LENGHT){
            invalidateOptionsMenu();
            mRecyclerView.setVisibility(View.VISIBLE);
            mLLEmpty.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns to the saved scroll position each time the screen comes back to the front.
        mRecyclerView.scrollToPosition(mContactPosition);
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // Back always goes to the group list in a cleared task rather than returning through the
        // back stack, so finish ends this screen.
        Intent groupListIntent =
                new Intent(ContactActivity.this, GroupListActivity.class);

        // The constructor stores the group title for the group list screen
        new GroupListActivity(mGroupTitle);

        groupListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(groupListIntent);

        // The slide animations replace the default transition for the switch to the group list.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        finish();
    }

    /**
     * Uses the background picture path from preferences, and falls back to the built-in image when
     * the file does not exist. A null path makes new File throw, and any exception falls back to
     * the built-in image too.
     */
    private void setCustomBackground(){

        String pathName = mGetPreferences.getBackgroundPicturePath();

        try {

            File imgBackGroundFile = new File(pathName);
            if(imgBackGroundFile.exists()){

                Bitmap photoBackgroundImg = BitmapFactory.decodeFile(imgBackGroundFile.getAbsolutePath());
                BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), photoBackgroundImg);
                mLinearLayout.setBackground(bgDrawable);

            } else {
                Bitmap defaultBitmapBGImg = BitmapFactory.decodeResource(getResources(), R.drawable.im_cool);
                BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), defaultBitmapBGImg);
                mLinearLayout.setBackground(bgDrawable);
            }

        } catch (Exception e){
            Bitmap defaultBitmapBGImg = BitmapFactory.decodeResource(getResources(), R.drawable.im_cool);
            BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), defaultBitmapBGImg);
            mLinearLayout.setBackground(bgDrawable);
            e.printStackTrace();
        }
    }
}
