/*
 * Picks the generated binding class for each of four data-bound weather layouts and translates
 * between layout ids, root-view tags and binding variable ids. getDataBinder checks the root
 * view's tag against the expected "layout/<name>_0" string before building the binding, and
 * getLayoutId does the reverse lookup from that same tag to the layout id. The tag strings in both
 * methods must match exactly, or a tag accepted by one method is rejected by the other.
 */
package android.databinding;

import android.view.View;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.databinding.ForecastItemBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardConditionsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardDetailsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardslistCurrentBinding;

class DataBinderMapperImpl extends DataBinderMapper {

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // The layout id alone chooses the binding class; an id outside these four falls through to the
    // null return at the end.
    switch(layoutId) {
      case  R.layout.forecast_item: {
        final Object tag = view.getTag();
        // A null tag means the root was not inflated from a data-binding layout, so this throws
        // instead of returning null.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Only the exact "_0" tag is accepted: a forecast_item root tagged
        // "layout/weather_card_details_0" throws IllegalArgumentException rather than building the
        // wrong binding.
        if ("layout/forecast_item_0".equals(tag)) {
          return new ForecastItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for forecast_item is invalid. Received: " + tag);
      }
      case  R.layout.weather_card_conditions: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/weather_card_conditions_0".equals(tag)) {
          return new WeatherCardConditionsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for weather_card_conditions is invalid. Received: " + tag);
      }
      case  R.layout.weather_card_details: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/weather_card_details_0".equals(tag)) {
          return new WeatherCardDetailsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for weather_card_details is invalid. Received: " + tag);
      }
      case  R.layout.weather_cardslist_current: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/weather_cardslist_current_0".equals(tag)) {
          return new WeatherCardslistCurrentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for weather_cardslist_current is invalid. Received: " + tag);
      }
    }
    // Reached only for unlisted layout ids.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Returns the layout whose root view carries the given tag, or 0 for any other tag.
   */
  @Override
  public int getLayoutId(String tag) {
    // Switching on a null String throws NullPointerException, so null must be handled first.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/forecast_item_0":
        return R.layout.forecast_item;
      case "layout/weather_card_conditions_0":
        return R.layout.weather_card_conditions;
      case "layout/weather_card_details_0":
        return R.layout.weather_card_details;
      case "layout/weather_cardslist_current_0":
        return R.layout.weather_cardslist_current;
    }
    return 0;
  }

  /**
   * Returns the name of a binding variable id: 1 is handlers and 2 is model.
   */
  @Override
  public String convertBrIdToString(int id) {
    switch (id) {
      case 0:
        return "_all";
      case 1:
        return "handlers";
      case 2:
        return "model";
    }
    // Negative ids and ids above 2 return null.
    return null;
  }
}
