/*
 * Shows the credits layout and wires five buttons, each to start an activity for a fixed URI. Four
 * of them view a web page and one opens a mail draft.
 */
package com.brirezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Third tab: the credits, with the buttons to the web site, the apps page, a mail to the team and
 * the Facebook and Twitter pages.
 */
public class CreditsView extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);
		link(R.id.sito, Intent.ACTION_VIEW, "http://www.rmob-apps.example/");
		link(R.id.apps, Intent.ACTION_VIEW, "http://www.rmob-apps.example/apps");
		// Subject and body come from string resources and are percent-encoded with Uri.encode, so
		// spaces and symbols survive inside the mailto query.
		link(R.id.mail, Intent.ACTION_SENDTO, "mailto:info@rmob-apps.example?subject="
				+ Uri.encode(getString(R.string.objectMail)) + "&body=" + Uri.encode(getString(R.string.messageMail)));
		link(R.id.facebook, Intent.ACTION_VIEW, "http://www.rmob-apps.example/facebook");
		link(R.id.twitter, Intent.ACTION_VIEW, "http://www.rmob-apps.example/twitter");
	}

	/**
	 * action and uri are final so the anonymous listener can capture them, and each click builds a
	 * new Intent; if no installed app handles it, startActivity throws.
	 */
	private void link(int button, final String action, final String uri) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(action, Uri.parse(uri)));
			}
		});
	}
}
