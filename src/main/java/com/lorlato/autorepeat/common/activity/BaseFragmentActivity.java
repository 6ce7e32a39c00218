/*
 * Base activity that handles the shared options menu and ties one ad view's life to the activity's
 * lifecycle. Menu picks start outside apps or the app's own billing and settings screens, and then
 * still pass through to the superclass handler. buildAds lazily creates the single HooniBilling
 * instance from the layout a subclass supplies through getAdsLayout. onPause, onResume and
 * onDestroy then pause, resume or destroy that instance's ad view. A subclass sets showQuickPopup
 * before buildAds first runs, normally from onResume, to show the ad together with a one-item
 * quick-action popup.
 */
package com.lorlato.autorepeat.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.billing.BillingActivity;
import com.lorlato.autorepeat.billing.HooniBilling;
import com.lorlato.autorepeat.common.popup.ActionItem;
import com.lorlato.autorepeat.common.popup.QuickAction;
import com.lorlato.autorepeat.setting.SettingActivity;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

    // 팝업업 항목 아이템 아이디
    final static private int ID_DOWN = 100;

    protected int actBarBackColor;
    /**
     * Read only when buildAds creates the ad; changing it afterwards does not affect an ad already
     * built.
     */
    protected boolean showQuickPopup = false;
    /**
     * Null until buildAds finds an ads layout; each lifecycle hook checks both it and its ad view
     * before use.
     */
    private HooniBilling bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 옵션 메뉴 관련 함수
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 페이스북
            case R.id.go_facebook:
                Intent intent = null;
                try {
                    PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // An installed and enabled app gets the in-app page link; a disabled app or a
                    // missing package (NameNotFoundException) both fall back to the web page.
                    if (info.applicationInfo.enabled) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));

                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplePage"));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplePage"));
                }

                if (intent != null) {
                    startActivity(intent);
                }
                break;
            // 평가
            case R.id.review_app:
                review_app(this);
                break;
            // 앱 공유
            case R.id.invite_app:
                invite_app(this);
                break;
            // 의견
            case R.id.suggestion_app:
                suggestion_app(this);
                break;

            // 결제
            case R.id.item_billing: {
                Intent intentBilling = new Intent(this, BillingActivity.class);
                startActivity(intentBilling);
                break;
            }

            // 환경설정
            case R.id.item_settings:
                Log.e("HOONI", "메뉴클릭");
                Intent intentSettings = new Intent(this, SettingActivity.class);
                startActivity(intentSettings);
                break;

            default:
                break;
        }

        // Every case breaks rather than returning, so the superclass handler still runs and its
        // result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // 광고 일시정지
        if (bill != null && bill.getAdView() != null) {
            bill.getAdView().pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 광고 붙이기
        if (bill != null && bill.getAdView() != null) {
            bill.getAdView().resume();
        } else {
            // With no ad yet, for example because getAdsLayout returned null at an earlier resume,
            // each resume tries again to build it.
            buildAds();
        }
    }

    /**
     * Builds at most one ad: it does nothing while a billing object with an ad view exists, and
     * nothing if the subclass gives no layout.
     */
    public void buildAds() {
        // 광고 붙이기
        if (bill == null || bill.getAdView() == null) {
            final LinearLayout lay = getAdsLayout();
            if (lay != null) {
                bill = new HooniBilling(this, lay);
                if (showQuickPopup) {
                    final QuickAction quickAction = getQuickAction();
                    bill.showAdsWithPopup(quickAction, lay, 3);
                } else {
                    bill.showAds();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 광고 파괴
        if (bill != null && bill.getAdView() != null) {
            bill.getAdView().destroy();
        }

        super.onDestroy();
    }

    /**
     * Subclasses return the container for the ad, or null to have no ad built; it is asked again
     * on each resume until an ad exists.
     */
    protected abstract LinearLayout getAdsLayout();


    /**
     * Builds a popup with a single sticky item, id ID_DOWN, labelled with the remove-ads string
     * and shown with the down-arrow icon.
     */
    private QuickAction getQuickAction() {
        // 광고삭제
        final ActionItem nextItem = new ActionItem(ID_DOWN, getResources().getString(R.string.remove_ads),
                getResources().getDrawable(R.drawable.menu_down_arrow));
        nextItem.setSticky(true);

        final QuickAction quickAction = new QuickAction(this, 1);
        quickAction.addActionItem(nextItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
            }
        });
        return quickAction;
    }

    /**
     * 앱 평가하기로 이동
     */
    public static void review_app(Context mContext) {
        // Opens the app's store listing through the market: scheme and leaves the choice of
        // handler to the system.
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://details?id=com.lorlato.autorepeat"));
        mContext.startActivity(marketLaunch);
    }

    /**
     * 앱 공유하기
     */
    public static void invite_app(Context mContext) {
        // Sends the store web link as plain text through ACTION_SEND, so the user picks the app to
        // share with.
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlato.autorepeat");
        mContext.startActivity(msg);
    }

    /**
     * 의견 보내기
     */
    public static void suggestion_app(Context mContext) {
        // ACTION_SENDTO with a mailto: URI limits handlers to mail apps and opens a new message to
        // the support address.
        Intent msg = new Intent(Intent.ACTION_SENDTO);
        msg.setData(Uri.parse("mailto:support@mail.example"));
        mContext.startActivity(msg);
    }

}
