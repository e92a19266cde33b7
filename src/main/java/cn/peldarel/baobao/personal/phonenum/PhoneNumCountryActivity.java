/*
 * Lists the country entries in a plain list and, on a tap, splits the chosen entry into a
 * CountryData and finishes with it as the result.
 */
package cn.peldarel.baobao.personal.phonenum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.data.CountryData;
import cn.peldarel.baobao.res.R;

/**
 * Country picker: the countries and their calling codes from resources ("name code"); returns the
 * chosen one as a CountryData under "data".
 */
public class PhoneNumCountryActivity extends BaseActivity {
    private String[] countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_num_country);
        countries = getResources().getStringArray(R.array.countries);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        // The activity itself handles taps through its onItemClick override.
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String entry = countries[position];
        // Splitting at the last space keeps spaces inside names: "United Kingdom +44" gives name
        // "United Kingdom" and code "+44"; an entry without a space makes substring throw.
        int space = entry.lastIndexOf(' ');
        CountryData country = new CountryData();
        country.mCountryName = entry.substring(0, space);
        country.mCode = entry.substring(space + 1);
        setResult(RESULT_OK, new Intent().putExtra("data", country));
        finish();
    }
}
