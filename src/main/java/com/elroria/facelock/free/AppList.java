/*
 * Lists every launcher activity as a multiple-choice list sorted by display name, and keeps the
 * package names of the ticked rows in the default shared preferences under prefProtectedApps.
 * onCreate fills the labels and packages in one pass and ticks rows already protected; each tap
 * then rewrites the stored set.
 */
package com.elroria.facelock.free;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List the launchable apps; the ticked ones are protected
 */
public class AppList extends ListActivity {

    /**
     * Package name for each list row, in the same order as the labels, so one row position indexes
     * both lists.
     */
    private final List<String> packages = new ArrayList<>();
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Set<String> protectedApps = prefs.getStringSet("prefProtectedApps", new HashSet<String>());

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            // An app with two launcher activities gets two rows with the same package, and both
            // show ticked once that package is protected.
            packages.add(app.activityInfo.packageName);
            labels.add(app.loadLabel(pm));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < packages.size(); i++) {
            // setItemChecked does nothing while the list has no choice mode, so the mode must be
            // set on the line above first.
            getListView().setItemChecked(i, protectedApps.contains(packages.get(i)));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // In multiple-choice mode the list toggles the row before this runs, so isItemChecked
        // gives the new state; the stored set is copied because Android says the set from
        // getStringSet must not be changed.
        Set<String> protectedApps = new HashSet<>(prefs.getStringSet("prefProtectedApps", new HashSet<String>()));
        if (l.isItemChecked(position)) {
            protectedApps.add(packages.get(position));
        } else {
            protectedApps.remove(packages.get(position));
        }
        prefs.edit().putStringSet("prefProtectedApps", protectedApps).commit();
    }
}
