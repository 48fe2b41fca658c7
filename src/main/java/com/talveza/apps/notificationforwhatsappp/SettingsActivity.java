/*
 * Settings screen that stores two seek bar levels and an optional main background image in shared
 * preferences, and sells three one-time in-app items that set the "adblock" preference. onCreate
 * wires the listeners and restores saved values through getSettingValue. It then either hides the
 * purchase panel when "adblock" is already "true" or connects the billing client and checks the
 * purchase history. A found or newly consumed purchase writes "adblock" as "true" and relaunches
 * the app through restartApp. Each preference is written as soon as its control changes, with no
 * separate save step.
 */
package com.talveza.apps.notificationforwhatsappp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Alpha animation played on the buy button when it is tapped.
     */
    Animation animation;
    /**
     * Created only when "adblock" is not "true"; buyProduct and getPurchasedItems both use it.
     */
    private BillingClient mBillingClient;
    /**
     * Product ids for spinner positions 0, 1 and 2, and the SKUs looked for in the purchase
     * history.
     */
    private static String mySkuId_1 = "whatsapp_direct_silver";
    private static String mySkuId_2 = "whatsapp_direct_gold";
    private static String mySkuId_3 = "whatsapp_direct_platinum";
    /**
     * Stays false while getSettingValue restores the switch, so restoring a checked state does not
     * open the photo picker; it is set to true right after.
     */
    boolean isFirstCreate;

    LinearLayout ll_inapp;
    TextView tvzero1,tvzero2,tvmainbackground;
    int volume,volume2;
    String MainBackgroundPath,MainBackgroundPathActive;
    Switch switchMainBackground;
    SeekBar seekBar1,seekBar2;

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static int PICK_IMAGE = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbarSetting);
        setSupportActionBar(toolbar);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
        ImageButton ibCancel = findViewById(R.id.imageViewCancel);
        final Spinner spinner = findViewById(R.id.spinner);
        final ImageView imageViewBuy = findViewById(R.id.btnBuy);
        ll_inapp = findViewById(R.id.ll_inapp);

        tvmainbackground = findViewById(R.id.tvmainbackground);
        tvzero1 = findViewById(R.id.tvzero1);
        tvzero2 = findViewById(R.id.tvzero2);

        switchMainBackground = findViewById(R.id.switchMainBackground);
        seekBar1  = findViewById(R.id.seekBar1);
        seekBar2  = findViewById(R.id.seekBar2);

        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Every change, including the one made by setProgress during the restore, writes the level
        // as a string under "volume" and mirrors it in tvzero1.
        seekBar1. setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvzero1.setText(String.valueOf(progress));
                SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.AddValue(SettingsActivity.this, "volume", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Same as seekBar1, but for the "volume2" key and tvzero2.
        seekBar2. setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvzero2.setText(String.valueOf(progress));
                SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.AddValue(SettingsActivity.this, "volume2", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Checking opens the picker, whose result decides the stored state; unchecking writes
        // "false" at once.
        switchMainBackground. setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Skipped during the initial restore, while isFirstCreate is still false.
                    if(isFirstCreate){
                        selectPhoto();
                    }
                }else {
                    SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SettingsActivity.this, "MainBackgroundPathActive", "false");
                }
            }
        });

        imageViewBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewBuy.startAnimation(animation);
                String selectValue = "";
                // Spinner positions 0 to 2 map to the three product ids; for example, position 1
                // buys mySkuId_2. Any other position leaves selectValue empty.
                switch (spinner.getSelectedItemPosition()){
                    case 0:
                        selectValue = mySkuId_1;
                        break;
                    case 1:
                        selectValue = mySkuId_2;
                        break;
                    case 2:
                        selectValue = mySkuId_3;
                        break;
                }

                buyProduct(selectValue );
            }
        });

        // Runs after all listeners are attached, so the restored values pass through them;
        // isFirstCreate must still be false at this point.
        getSettingValue();
        isFirstCreate = true;

        // When "adblock" is already "true", the purchase panel is hidden and no billing client is
        // built.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.GetValue(this, "adblock").equals("true")) {
            ll_inapp.setVisibility(View.GONE);
        } else {
            // This activity is its own PurchasesUpdatedListener, so launchBillingFlow results
            // arrive in onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // On a working connection the history is searched for all three SKUs, so an
                    // earlier purchase sets the flag again.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(mySkuId_1);
                        skuList.add(mySkuId_2);
                        skuList.add(mySkuId_3);
                        getPurchasedItems(skuList);
                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.info_buy), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Reads the four stored settings and pushes them into the views; both volume values must parse
     * as integers, or Integer.valueOf throws.
     */
    private void getSettingValue(){
        volume = Integer.valueOf(SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.GetValue(this, "volume"));
        volume2 = Integer.valueOf(SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.GetValue(this, "volume2"));
        MainBackgroundPath = SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.GetValue(this, "MainBackgroundPath");
        MainBackgroundPathActive = SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.GetValue(this, "MainBackgroundPathActive");

         tvzero1.setText(String.valueOf(volume));
         tvzero2.setText(String.valueOf(volume2));

        // The animated setProgress overload exists only from API 24, so older versions use the
        // plain one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            seekBar1. setProgress(volume,true);
            seekBar2. setProgress(volume2,true);
        } else {
            seekBar1. setProgress(volume);
            seekBar2. setProgress(volume2);
        }

        // Only the exact string "false" leaves the switch off; any other stored value turns it on.
        if(MainBackgroundPathActive.equals("false")){
            switchMainBackground.setChecked(false);
        }else {
            switchMainBackground.setChecked(true);
        }

        // An empty path keeps the label's layout text.
        if(!MainBackgroundPath.equals("")){
            tvmainbackground.setText(MainBackgroundPath);
        }
    }

    public void selectPhoto() {
        // Picks from the shared external image collection; the answer returns in onActivityResult
        // under PICK_IMAGE.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, PICK_IMAGE);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // OK with a Uri stores it and marks the background active. OK without a Uri changes
        // nothing and leaves the switch checked. Any other result unchecks the switch and writes
        // "false".
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    tvmainbackground.setText(selectedImage.toString());
                    SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, "MainBackgroundPath", selectedImage.toString());
                    SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, "MainBackgroundPathActive", "true");
                }
            }else {
                switchMainBackground.setChecked(false);
                SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, "MainBackgroundPathActive", "false");
            }
        }
    }

    private void buyProduct(String item) {

        // A client that is not yet connected only shows a short toast; the purchase is not queued
        // for later.
        if (mBillingClient.isReady()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(item).setType(BillingClient.SkuType.INAPP)
                    .build();
            mBillingClient.launchBillingFlow(SettingsActivity.this, flowParams);
        } else {
            Toast.makeText(this, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Scans the purchase history for any of the given SKUs. The first match sets "adblock" and
     * restarts, and the return ends the scan so restartApp runs once. Example: history [gold] with
     * list [silver, gold, platinum] matches on the second inner step.
     */
    public void getPurchasedItems(final List<String> skuList) {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                        if (responseCode == BillingClient.BillingResponse.OK
                                && purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                for (String sku : skuList) {
                                    if (purchase.getSku().equals(sku)) {
                                        // The item has been purchased!
                                        SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.AddValue(SettingsActivity.this, "adblock", "true");
                                        restartApp();
                                        return;
                                    }
                                }
                            }
                        }
                    }

                });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Each returned purchase is consumed, and each successful consume writes "adblock" as
        // "true" and calls restartApp; a failed consume leaves the flag unchanged.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // Handle the success of the consume operation.
                            SharedPreferencesHelper.SharedPreferencesHelperMethods. INSTANCE.AddValue(SettingsActivity.this, "adblock", "true");
                            restartApp();
                        }
                    }
                };
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // A cancelled purchase shows no error
        } else {
            // Reached for any result other than a user cancel or OK with a non-null list,
            // including OK with a null list.
            Toast.makeText(this, getResources().getString(R.string.info_buy_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void restartApp() {
        // Relaunches this app's launcher entry in a new task with CLEAR_TOP, then closes this
        // screen so it is not left on the back stack.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        finish();
    }
}
