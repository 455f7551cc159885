/*
 * Entry screen that registers CrashKit with KitRegistry and shows six pattern items in a vertical
 * list. It also creates an interstitial ad and ad request in static fields that DrawActivity later
 * shows and reloads. Tapping an item starts DrawActivity with the tapped position in the
 * "itemPosition" extra.
 */
package com.ixrorio.sanddraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brogrammer.sanddraw.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seldeto.CrashKit;

import java.util.ArrayList;

import kit.sdk.core.runtime.KitRegistry;

public class MainActivity extends AppCompatActivity{

    ArrayList<PatternItem> patterns ;
    RecyclerView recyclerView;
    private PatternAdapter adapter;
    /**
     * Static so DrawActivity can show and reload the same ad; each run of onCreate replaces both
     * fields.
     */
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done before the layout is inflated and before any ad or list setup.
        KitRegistry.initialize(this, new CrashKit());
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        adRequest = new AdRequest();
        interstitialAd.loadAd(adRequest);

        patterns = new ArrayList<>();
        // List order decides the preset. The item at position 0 opens DrawActivity's case 0,
        // whatever icon it shows.
        patterns.add(new PatternItem("patten1", R.drawable.ic_menu_six));
        patterns.add(new PatternItem("patten2", R.drawable.ic_menu_five));
        patterns.add(new PatternItem("patten3", R.drawable.ic_menu_four));
        patterns.add(new PatternItem("patten4", R.drawable.ic_menu_three));
        patterns.add(new PatternItem("patten5", R.drawable.ic_menu_one));
        patterns.add(new PatternItem("patten6", R.drawable.ic_menu_two));

        adapter = new PatternAdapter(patterns);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(MainActivity.this, new RecyclerClickListener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                Intent intent = new Intent(getApplicationContext(), DrawActivity.class);
                // The adapter position becomes the preset index that DrawActivity reads.
                intent.putExtra("itemPosition",position);
                startActivity(intent);
            }
        }));

    }
}
