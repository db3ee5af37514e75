/*
 * Checks that data binding maps each binding layout to its binding class, and that it refuses a
 * root whose tag names another layout or is missing. Layouts are inflated from a themed
 * application context, first through DataBindingUtil and then handed straight to
 * DataBinderMapperImpl so that its error messages and its tag lookup can be seen.
 */
package android.databinding;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.databinding.ForecastItemBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardConditionsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardDetailsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardslistCurrentBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The mapper's checks of a layout's root tag, as DataBindingUtil meets them. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    /**
     * Inflation goes through a context themed with R.style.AppTheme, so the theme attributes that
     * the layouts use can resolve.
     */
    private final LayoutInflater mInflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void eachBindingLayoutBindsToItsClass() {
        assertTrue(DataBindingUtil.inflate(mInflater, R.layout.forecast_item, null, false)
                instanceof ForecastItemBinding);
        assertTrue(DataBindingUtil.inflate(mInflater, R.layout.weather_card_conditions, null,
                false) instanceof WeatherCardConditionsBinding);
        assertTrue(DataBindingUtil.inflate(mInflater, R.layout.weather_card_details, null, false)
                instanceof WeatherCardDetailsBinding);
        assertTrue(DataBindingUtil.inflate(mInflater, R.layout.weather_cardslist_current, null,
                false) instanceof WeatherCardslistCurrentBinding);
        // Bound without its layout id, the root's tag names the layout.
        assertTrue(DataBindingUtil.bind(mInflater.inflate(R.layout.weather_card_details, null))
                instanceof WeatherCardDetailsBinding);
    }

    @Test
    public void aRootWithAnotherLayoutsTagOrNoneIsRefused() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // The root is inflated without data binding, so only its tag decides what getDataBinder
        // accepts.
        View root = mInflater.inflate(R.layout.forecast_item, null);

        // The tag of another layout makes getDataBinder throw IllegalArgumentException, naming the
        // layout asked for and the tag it received.
        root.setTag("layout/weather_card_details_0");
        assertEquals("The tag for forecast_item is invalid. Received: layout/weather_card_details_0",
                assertThrows(IllegalArgumentException.class,
                        () -> mapper.getDataBinder(null, root, R.layout.forecast_item))
                        .getMessage());
        // With no tag at all the mapper fails with a plain RuntimeException instead.
        root.setTag(null);
        assertEquals("view must have a tag", assertThrows(RuntimeException.class,
                () -> mapper.getDataBinder(null, root, R.layout.forecast_item)).getMessage());
        // A tag that matches no binding layout gives layout id 0.
        assertEquals(0, mapper.getLayoutId("layout/drawer_item_0"));
    }
}
