/*
 * Turns the JSON text fetched by ServiceHandler into a list of Publication objects, each holding
 * its Issue objects, and keeps four settings read from the same response. One shared parser is
 * created through getInstance. getPublications and the setting getters return null until loadJSON
 * has run, and getActivePublication needs a loaded list too. The active index outlives a reload:
 * setActivePublication flags one publication and stores its position, and the next loadJSON marks
 * the publication at that position active again. A JSON error stops parsing at that point, but the
 * publications finished before it are still returned.
 */
package de.dorderia.nwzplus.data;

import android.content.Context;
import android.util.Log;

import de.dorderia.nwzplus.R;
import de.dorderia.nwzplus.model.BooleanSetting;
import de.dorderia.nwzplus.model.Issue;
import de.dorderia.nwzplus.model.Publication;
import de.dorderia.nwzplus.model.Setting;
import de.dorderia.nwzplus.model.StringSetting;
import de.dorderia.nwzplus.service.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Created on the first getInstance call; the Context passed on later calls is not used.
	 */
	private static JSONParser instance;
	private ServiceHandler handler;
	private ArrayList<Publication> pubList;
	private String APIUrl;
	private static String appName;
	private Context context;
	/**
	 * Index into pubList of the active publication; starting at 0 makes the first publication
	 * active on the first load.
	 */
	private Integer activePublication = 0;

	// Settings
	private BooleanSetting showSplashSetting;
	/**
	 * The setting fields are assigned only after their values parse, so if the settings object or
	 * one of its keys is missing they keep the values from the previous load.
	 */
	private StringSetting splashSetting;
	private StringSetting helpSetting;
	private StringSetting impressSetting;

	// Identifier
	private static final String TAG_ISSUES = "issues";
	private static final String TAG_TITLE = "title";
	private static final String TAG_DATE = "releasedate";
	private static final String TAG_THUMB = "thumb";
	private static final String TAG_URL = "url";
	private static final String TAG_ISSUE_ID = "ISSUE_ID";
	private static final String TAG_PUBLICATIONS = "publications";
	private static final String TAG_PUBLICATION_ID = "PUBLICATION_ID";
	private static final String TAG_CUSTOMER_ID = "CUSTOMER_ID";
	private static final String TAG_BASEDIR = "basedir";
	private static final String TAG_SPLASHURL = "splashurl";
	private static final String TAG_IMPRESSURL = "impressurl";
	private static final String TAG_HELPURL = "helpurl";
	private static final String TAG_SHOWSPLASH = "showsplash";
	private static final String TAG_SETTINGS = "settings";

	private JSONParser(Context context) {
		this.context = context;
		appName = context.getString(R.string.app_name);
		Log.v(appName, "JSONParser Constructor");
		this.handler = ServiceHandler.getInstance(context);

	}

	/**
	 * Synchronized so that two threads making the first call still end up with one parser.
	 */
	public static synchronized JSONParser getInstance(Context context) {
		if (instance == null) {
			Log.v(appName, "JSONParser Singleton created");
			instance = new JSONParser(context);
		}
		return instance;
	}

	public ArrayList<Publication> loadJSON() {

		Log.v(appName, "JSONParser loadJSON");

		// A fresh list on every call; a caller still holding the previous list keeps the old data,
		// while getPublications returns this new one.
		pubList = new ArrayList<Publication>();

		String jsonString = handler.readURLResource();
		Log.v(appName, "" + jsonString);

		// When no text was read, the empty list is returned and the settings are left unchanged.
		if (jsonString != null) {

			Log.v(appName, "jsonString != null");

			try {

				JSONObject rootObject = new JSONObject(jsonString);

				Log.v(appName, "JSON: " + rootObject.toString());
				Log.v(appName, "JSON: " + rootObject.length());

				JSONObject settingsObj = rootObject
						.getJSONObject(TAG_SETTINGS);

				this.splashSetting = new StringSetting("splash",
						settingsObj.getString(TAG_SPLASHURL));

				this.showSplashSetting = new BooleanSetting("showsplash",
						settingsObj.getBoolean(TAG_SHOWSPLASH));

				this.impressSetting = new StringSetting("impress",
						settingsObj.getString(TAG_IMPRESSURL));

				this.helpSetting = new StringSetting("help",
						settingsObj.getString(TAG_HELPURL));

				// The settings are read before this lookup, so a response without a publications
				// array still updates the settings and yields an empty list.
				JSONArray publicationsArr = rootObject
						.getJSONArray(TAG_PUBLICATIONS);

				Log.v(appName, "settingsArr: " + settingsObj.toString());
				Log.v(appName, "publicationsArr: " + publicationsArr.toString());

				for (int j = 0; j < publicationsArr.length(); j++) {

					JSONObject currentNode = publicationsArr.getJSONObject(j);

					// Obligatory Fields
					String title = (String) currentNode.get(TAG_TITLE);
					Integer publication_id = currentNode
							.getInt(TAG_PUBLICATION_ID);
					Integer customer_id = currentNode.getInt(TAG_CUSTOMER_ID);
					String thumb = currentNode.getString(TAG_THUMB);
					String basedir = currentNode.getString(TAG_BASEDIR);

					Publication curPublication = new Publication(customer_id,
							publication_id, title, thumb, basedir, context);
					
					// The publication at the activePublication index starts out active, so a reload
					// keeps the picked one.
					if (j==activePublication) {
							curPublication.setActive(true);						
					}

					// The issues array is required; without it a JSONException ends parsing, and
					// this publication and every later one are left out.
					JSONArray issuesArray = currentNode.getJSONArray(TAG_ISSUES);

					Log.v(appName, "JSON[" + j + "]: " + title + " "
							+ currentNode.toString());
					Log.v(appName, "JSON[issues]: " + issuesArray.toString());

					for (int k = 0; k < issuesArray.length(); k++) {

						JSONObject currentIssue = issuesArray.getJSONObject(k);
						Log.v(appName, "JSON[" + j + "]: issue[" + k + "]"
								+ currentIssue.toString());

						Integer i_id = currentIssue.getInt(TAG_ISSUE_ID);
						String i_title = currentIssue.getString(TAG_TITLE);
						String i_url = currentIssue.getString(TAG_URL);
						String i_thumb = currentIssue.getString(TAG_THUMB);
						String i_date = currentIssue.getString(TAG_DATE);

						// Add Issues to Publication
						Issue curIssue = new Issue(i_id, i_title, i_thumb,
								i_url, basedir, i_date, context);

						curPublication.addIssue(curIssue);

					}

					Log.v(appName, "curPublication" + curPublication.toString());
					// A publication is added only after all of its issues have parsed, so a bad
					// issue drops the whole publication rather than part of it.
					pubList.add(curPublication);

				}

			} catch (JSONException e) {
				// Parsing stops here, but pubList keeps every publication completed before the
				// error.
				Log.e(appName, e.toString());

				e.printStackTrace();
			}

		}

		Log.v(appName, "pubList" + pubList.toString());

		return pubList;

	}

	public ArrayList<Publication> getPublications() {
		return this.pubList;
	}

	public Publication getActivePublication() {
		return pubList.get(activePublication);
	}

	/**
	 * Sets the flag on the chosen position and clears it on every other one; for example, position
	 * 1 in a list of three leaves items 0 and 2 inactive. A position outside the list clears all
	 * flags but is still stored, and the next loadJSON applies it.
	 */
	public void setActivePublication(Integer position) {
        for(int i=0; i < this.pubList.size(); i++) {
          if(i == position) {
              this.pubList.get(i).setActive(true);
          } else {
              this.pubList.get(i).setActive(false);
          }
        }
		this.activePublication = position;
	}

	public Setting getSplashSetting() {
		return this.splashSetting;
	}

	public Setting getShowSplashSetting() {
		return this.showSplashSetting;
	}

	public Setting getHelpSetting() {
		return this.helpSetting;
	}

	public Setting getImpressSetting() {
		return this.impressSetting;
	}

}
