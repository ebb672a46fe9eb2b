/*
 * Shows the stored alarms as a list with a checked flag per row, lets the user check all or none,
 * delete the checked rows after a confirmation, open one alarm's details, or open MeteoView from
 * the footer row. Reload is the single path that reads rows from AlarmModel into mArrayList and
 * builds a fresh AlertAdapter over it. Both onResume and a confirmed delete call it. The select,
 * deselect and delete handlers work on the same map objects the adapter was given, so the list
 * must have been loaded by onResume before any button acts.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evbebex.apps.myportovecchio.Adapters.AlertAdapter;
import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.recent.MeteoView;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertesActivity extends Activity
{

    private TitleBar mTitleBar;
    private ListView mListView;
    private View FooterView;
    private AlarmModel mAlarmModel;
    private Cursor mCursor;
    /**
     * One map per row with keys title, _id and checked (a Boolean). Each Reload replaces it with a
     * new list, so a reference to the old list goes stale.
     */
    public ArrayList<HashMap<String, Object>> mArrayList;
    private HashMap<String, Object> map;
    private AlertAdapter mAlertAdapter;
    private ImageButton SelectButton,DeselectButton,DeleteButton;
    /**
     * Rebuilt on each delete press. Only its length decides whether the confirmation dialog
     * appears.
     */
    private String IDS="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        SelectButton = (ImageButton) findViewById(R.id.SelectAll);
        DeselectButton = (ImageButton) findViewById(R.id.DeselectAll);
        DeleteButton = (ImageButton) findViewById(R.id.Delete);
        mTitleBar = new TitleBar(this);
        mTitleBar.showTitleBar(true);
        mTitleBar.showDefinitionBar(true);
        mTitleBar.showHomeButton(true);
        mTitleBar.setDefinationText("Mes Alertes");
        // One listener serves the home button and the three toolbar buttons and dispatches on the
        // clicked view's id.
        mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
        SelectButton.setOnClickListener(mOnActionBarButtonClickListener);
        DeselectButton.setOnClickListener(mOnActionBarButtonClickListener);
        DeleteButton.setOnClickListener(mOnActionBarButtonClickListener);
        mAlarmModel = new AlarmModel(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        FooterView = inflater.inflate(R.layout.alertes_footer, null, false);
        // The footer is added before Reload sets any adapter, which older platform versions
        // require.
        mListView.addFooterView(FooterView);
        FooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.setClass(AlertesActivity.this, MeteoView.class);
                startActivity(data);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mArrayList directly, and the _id value read as a String is sent
                // as the id extra.
                String AlarmId = (String) mArrayList.get(position).get("_id");
                Intent data = new Intent();
                data.putExtra("id",AlarmId);
                data.setClass(AlertesActivity.this, AlarmDetailsActivity.class);
                startActivity(data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means returning from AlarmDetailsActivity shows the current rows, with
        // every checked flag reset to false.
        Reload();
    }

    public void back(View v){
        finish();
    }

    private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {

            switch (v.getId())
            {

                case R.id.Home:
                    NavUtils.navigateUpFromSameTask(AlertesActivity.this);
                    break;

                case R.id.SelectAll:
                    // Flags are changed in place on the maps the adapter already holds, so
                    // notifyDataSetChanged is enough to redraw them. The select and deselect
                    // buttons then swap visibility.
                    for (int j=0; j<mArrayList.size();j++){
                        HashMap<String, Object> BO = mArrayList.get(j);
                        BO.put("checked", true);
                    }
                    mAlertAdapter.notifyDataSetChanged();
                    SelectButton.setVisibility(View.GONE);
                    DeselectButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.DeselectAll:
                    for (int j=0; j<mArrayList.size();j++){
                        HashMap<String, Object> BO = mArrayList.get(j);
                        BO.put("checked", false);
                    }
                    mAlertAdapter.notifyDataSetChanged();
                    SelectButton.setVisibility(View.VISIBLE);
                    DeselectButton.setVisibility(View.GONE);
                    break;

                case R.id.Delete:
                    IDS = "";
                    for (int j=0; j<mArrayList.size();j++){
                        HashMap<String, Object> BO = mArrayList.get(j);
                        if ((Boolean) BO.get("checked")){
                            // Two checked rows titled a and b give &ids[]=a&ids[]=b. The string
                            // goes only to the log and to the length test below.
                            IDS = IDS + "&ids[]="+(String) BO.get("title");
                        }
                    }
                    Log.v("Data",IDS);
                    // With nothing checked, IDS stays empty and no dialog opens.
                    if (IDS.length()>0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                AlertesActivity.this);

                        alertDialogBuilder
                                .setMessage("Souhaitez-vous réellement supprimer cette(s) Alerte(s) ?")
                                .setCancelable(true)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                for (int j=0; j<mArrayList.size();j++){
                                                    HashMap<String, Object> BO = mArrayList.get(j);
                                                    // Deletes by the title value, opening and closing
                                                    // the model around each single delete. Reload
                                                    // afterwards rebuilds the list from the table and
                                                    // clears all checks.
                                                    if ((Boolean) BO.get("checked")){
                                                        mAlarmModel.open();
                                                        mAlarmModel.deleteAlarm((String)BO.get("title"));
                                                        mAlarmModel.close();
                                                    }
                                                }
                                                Reload();
                                            }
                                        })
                                .setNegativeButton("Annuler",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                    break;

            }

        }
    };

    /**
     * Opens the model and copies every row from getAllItems into a new map with checked set to
     * false. The finally block always closes the cursor and installs a new adapter, so a read
     * failure still shows the rows gathered before it.
     */
    private void Reload(){
        mAlarmModel.open();
        mArrayList = new ArrayList<HashMap<String, Object>>();
        mCursor = mAlarmModel.getAllItems();
        try
        {
            // On an empty cursor, moveToFirst lands after the last row, so the loop does not run
            // and the list stays empty.
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast())
            {
                map = new HashMap<String, Object>();
                map.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
                map.put("_id", mCursor.getString(mCursor.getColumnIndex("_id")));
                map.put("checked", false);
                mArrayList.add(map);
                mCursor.moveToNext();
            }

        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mCursor.close();
            mAlertAdapter = new AlertAdapter(AlertesActivity.this, mArrayList);
            mListView.setAdapter(mAlertAdapter);
        }
    }

}
