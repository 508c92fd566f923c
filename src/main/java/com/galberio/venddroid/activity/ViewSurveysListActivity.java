/*
 * Lists surveys through the shared dictionary base, with a sortable three-column header and a name
 * filter. A tapped survey leads to its form, to a customer picker or to a warning. The query
 * starts sorted by ascending id, and onChangeQuery wraps every new cursor in an adapter that
 * formats the start and end times. The chosen view mode survives recreation through the bundle.
 * id_customer, taken from the intent, tells whether a machine was already chosen when the list was
 * opened.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SURVEYS;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Survey;
import com.galberio.venddroid.model.Surveysfill;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity do wylistowania serwisow.
 */
public class ViewSurveysListActivity extends SellDroidDictActivity<SURVEYS.Columns> {

    /**
     * Tryb zwyklego wyswietlenia.
     */
    public static int MODE_NORMAL = 0;

    /**
     * Tryb wyboru ankiety dla klienta.
     */
    public static int MODE_SURVEY_CUSTOMER_CHOOSE = 100;

    /**
     * Kod powrotu dla wyboru
     */
    public static int RESULT_CHOOSE = 100;

    /**
     * Name filter bound to editTextNameLike; loadComponentsState restores its state and
     * onSortingStrategyChanged can switch its column.
     */
    private LikeTextEditor mEditor;

    /**
     * Row layout mode; setActivityMode accepts only NUMBER_VIEW and throws
     * IllegalArgumentException for any other value, including NIP_VIEW.
     */
    private int requestedView;

    public static final int NUMBER_VIEW = 1;

    public static final int NIP_VIEW = 2;
    private CursorAdapter myAdapter;
    /**
     * -1 when the intent carried no customer, which showInfo reads as no machine chosen yet.
     */
    private long id_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                new QueryManager<SURVEYS.Columns>(SURVEYS.CONTENT_URI, SURVEYS.Columns.Strategies.IDAsc, this));
        id_customer = getIntent().getLongExtra("com.galberio.venddroid.id_customer", -1);
        setTitle("Automaty - wybór serwisu");

        setBottomPanel(R.layout.ankietylist_bottom_panel);
        // A saved bundle takes priority over the intent so a recreated list keeps its mode; both
        // fall back to NUMBER_VIEW.
        if (savedInstanceState != null)
            requestedView = savedInstanceState.getInt("com.galberio.venddroid.requestedView", NUMBER_VIEW);
        else
            requestedView = getIntent().getIntExtra("com.galberio.venddroid.requestedView", NUMBER_VIEW);
        // Created before setActivityMode, because that method ends by calling
        // onSortingStrategyChanged, which can call mEditor.changeColumn.
        mEditor = new LikeTextEditor("com.galberio.venddroid.like_name", SURVEYS.Columns.NAME, R.id.editTextNameLike);
        ViewHelper.setFontSize(new int[]{R.id.editTextNameLike,
                        R.id.spinnerFilterCity,
                        R.id.radioButtonNip,
                        R.id.radioButtonNum}, "big_font1", this);

        setActivityMode(requestedView);
        registerComponent(mEditor);
        // Components are registered before their saved state is loaded, and update comes last,
        // after the sorting and the restored filter are in place.
        loadComponentsState(savedInstanceState);
        myManager.update();
    }

    @Override
    public void onChangeQuery(Cursor cur) {
        // A new adapter is built for each cursor; its row layout is fixed from requestedView at
        // that moment.
        myAdapter = new CursorAdapter(this, cur) {
            final int layout = requestedView == NUMBER_VIEW ? R.layout.ankietylist_num_row
                    : R.layout.customerslist_nip_row;

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                View mView = mInflater.inflate(layout, parent, false);
                ViewHelper.setFontSize(new int[]{R.id.textViewName,
                                R.id.textViewCity,
                                R.id.textViewAddress,
                                R.id.textViewNum,
								R.id.textViewType,
                                R.id.textViewNip}, "small_font2",
                        mView, ViewSurveysListActivity.this);
                bindView(mView, context, cursor);
                return mView;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView tvid = (TextView) view.findViewById(R.id.textViewNum); // id
				TextView tvtype = (TextView) view.findViewById(R.id.textViewType); // type
                TextView tvsn = (TextView) view.findViewById(R.id.textViewName); // name
                TextView tvc = (TextView) view.findViewById(R.id.textViewCity); // survey_from
                TextView tvaddr = (TextView) view.findViewById(R.id.textViewAddress); // survey_to

                tvid.setText(cursor.getString(cursor.getColumnIndex("id")));
				tvtype.setText(cursor.getString(cursor.getColumnIndex("type")));
                tvsn.setText(cursor.getString(cursor.getColumnIndex("name")));
                // The stored times are read as Unix seconds: dots are removed and the first ten
                // characters kept. For example, "1400000000.5" becomes "14000000005", then
                // "1400000000", then 1400000000000 ms. The value must have at least ten characters
                // after the dots are removed, or substring throws.
                String dd = cursor.getString(cursor.getColumnIndex("survey_from")).replace(".", "")
                        .substring(0, 10);
                Date d = new Date(Long.valueOf(dd) * 1000);
                tvc.setText(d.toLocaleString());
                // survey_to goes through the same conversion as survey_from.
                String dd2 = cursor.getString(cursor.getColumnIndex("survey_to")).replace(".", "")
                        .substring(0, 10);
                Date d2 = new Date(Long.valueOf(dd2) * 1000);
                tvaddr.setText(d2.toLocaleString());
            }
        };
        setListAdapter(myAdapter);

    }

    @Override
    protected void onSortingStrategyChanged(SortingStrategy<SURVEYS.Columns> newSorting) {
        super.onSortingStrategyChanged(newSorting);
        // Only a switch to ascending name sort changes the filter column; other strategies,
        // including descending name, leave the editor's column as it is.
        if (newSorting == SURVEYS.Columns.Strategies.NAMEAsc)
            mEditor.changeColumn(SURVEYS.Columns.NAME, "nazwa");

        Log.e("jdoe wtf?", "???");
    }

    private void setActivityMode(int mode) {
        requestedView = mode;
        // NUMBER_VIEW is the only mode handled; the three header areas, the three arrow images and
        // the three strategy pairs line up by position.
        switch (requestedView) {
            case NUMBER_VIEW:
                // Each call resets sorting to ascending id.
                myManager.setSortingStrategy(SURVEYS.Columns.Strategies.IDAsc);
                setTopPanel(new TopPanel(R.layout.ankietylist_top_panel,
                        new int[]{R.id.relativeLayoytNum, R.id.relativeLayoytName, R.id.relativeLayoytAddress},
                        getStrategiesArrayList(mode), new int[]{
                                R.id.imageViewNum,
                                R.id.imageViewName,
                                R.id.imageViewAddress}));
                ViewHelper.setFontSize(new int[]{R.id.textViewNipT,
                                R.id.textViewAddressT,
                                R.id.textViewNameT,
                                R.id.textViewNumT}, "big_font1",
                        this);
                // Called directly so the editor column matches the sorting just set.
                onSortingStrategyChanged(myManager.getSortingStrategy());
                break;
            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * Each pair holds the ascending and descending strategy for one header column, in the order of
     * the TopPanel ids: the number column sorts by id, the name column by name, the address column
     * by survey start.
     */
    private ArrayList<Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>> getStrategiesArrayList(
            int mode) {
        ArrayList<Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>> ret = new ArrayList<Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>>(
                3);

        ret.add(new Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>(
                SURVEYS.Columns.Strategies.IDAsc, SURVEYS.Columns.Strategies.IDDesc));
        ret.add(new Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>(
                SURVEYS.Columns.Strategies.NAMEAsc, SURVEYS.Columns.Strategies.NAMEDesc));
        ret.add(new Pair<SortingStrategy<SURVEYS.Columns>, SortingStrategy<SURVEYS.Columns>>(
                SURVEYS.Columns.Strategies.SURVEYFROMAsc, SURVEYS.Columns.Strategies.SURVEYFROMDesc));

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate ahead of the intent value.
        outState.putInt("com.galberio.venddroid.requestedView", requestedView);
    }

    /**
     * Jesli ankieta zostala juz wykonana, to nie da sie jej edytowac.
     **/
    @Override
    protected void showInfo(AdapterView<?> parent, View view, int position, long id) {
        // id is the row id of the tapped item and is passed on as the survey id.
        Survey mSurvey = new Survey(id, this);
        // When canDo is false the tap does nothing and shows no message.
        if (!mSurvey.canDo(this))
            return;
        // Without survey permission the form opens read-only, even when id_customer is -1, and
        // this list closes.
        if (!PermissionManager.INSTANCE.canSurveys(this)) {
            Intent nintent = new Intent(this, ViewSurveysDetailsActivity.class);
            nintent.putExtra("com.galberio.venddroid.surveys_choose_customer_id", id_customer);
            nintent.putExtra("com.galberio.venddroid.surveys_choose_id", id);
            startActivity(nintent);
            finish();
        } else {
            if (id_customer != -1) { // wybrany klient
                Customer mCustomer = new Customer(id_customer, this);
                Surveysfill mSurveysfill = new Surveysfill(mCustomer, mSurvey, this);

                // The three checks run in order and stop at the first that fails, each with its
                // own warning. By their messages, findJ false means the survey was already done
                // for this machine, findD false means it was done today, and findZ false reports a
                // problem for the office. Only when all three pass does the form open and this
                // list close.
                if (mSurveysfill.findJ(this)) {
                    if (mSurveysfill.findD(this)) {
                        if (mSurveysfill.findZ(this)) {
                            Intent nintent = new Intent(this, ViewSurveysDetailsActivity.class);
                            nintent.putExtra("com.galberio.venddroid.surveys_choose_customer_id", id_customer);
                            nintent.putExtra("com.galberio.venddroid.surveys_choose_id", id);
                            startActivity(nintent);
                            finish();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Uwaga");
                            alertDialog.setMessage("W tym serwisie jest problem z wykonaniem zgłoś do Biura!!!");
                            alertDialog.show();
                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Uwaga");
                        alertDialog
                                .setMessage("Ten serwis został już wykonany dla tego automatu w DNIU DZISIEJSZYM. Przejdź do Raporty/czynności serwisowe, aby go edytować przed wysłaniem.");
                        alertDialog.show();
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Uwaga");
                    alertDialog
                            .setMessage("Ten serwis został już wykonany dla tego automatu. Przejdź do Raporty/czynności serwisowe, aby go edytować przed wysłaniem.");
                    alertDialog.show();
                }
            } else { // klient nie wybrany - wybierzmy go !
                // This list stays open, so going back from the customer picker returns here; the
                // picker receives the survey id and the surveys_choose flag.
                Intent nintent = new Intent(this, ViewCustomersListActivity.class);
                nintent.putExtra("com.galberio.venddroid.surveys_choose_id", id);
                nintent.putExtra("com.galberio.venddroid.surveys_choose", true);
                startActivity(nintent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void returnResult(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {
    }
}
