/*
 * Picks the view class for a template feeds advert from the template id string in the wrapper's
 * data, and falls back to the default view for any other id.
 */
package com.valdanor.amiibo.feedsAD.template;

import android.content.Context;

import com.valdanor.amiibo.core.AdvertWrapper;
import com.valdanor.amiibo.feedsAD.template.view.DefaultTemplateADView;
import com.valdanor.amiibo.feedsAD.template.view.TemplateView291;
import com.valdanor.amiibo.feedsAD.template.view.TemplateView292;
import com.valdanor.amiibo.feedsAD.template.view.TemplateView391;

public class TemplateADViewFactory {

  public static DefaultTemplateADView createView(Context context,AdvertWrapper advertWrapper){
      // A switch on a String throws NullPointerException when the id is null, so the data must
      // carry an id; an empty or unknown id takes the default branch.
      switch (advertWrapper.getData().getTemplateId()){
          case "2.9.1":
              return new TemplateView291(context);
          case "2.9.2":
              return new TemplateView292(context);
          case "3.9.1":
              return new TemplateView391(context);
          default:
              return new DefaultTemplateADView(context);

      }
  }
}
