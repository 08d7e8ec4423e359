/*
 * Shows a fixed privacy policy as dark-themed HTML in a WebView, under a toolbar whose back icon
 * closes the screen. The policy text is built in code, and only the contact address comes from
 * string resources.
 */
package com.jallazo.lagurohanikristen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.jallazo.lagurohanikristen.R;

/**
 * Extends AppCompatActivity directly rather than AdsActivity, so this screen makes no ad calls and
 * sets its layout unconditionally.
 */
public class PrivacyActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must supply the toolbar and webView ids used below; findViewById returns null for
    // a missing id, and the calls that follow would then throw.
    setContentView(R.layout.activity_privacy);

    Toolbar tb = findViewById(R.id.toolbar);
    tb.setTitle("Privacy Policy");
    // The title is set before setSupportActionBar so the action bar shows this text and not the
    // app name.
    setSupportActionBar(tb);

    tb.setNavigationIcon(R.drawable.ic_back);
    // Back navigation only finishes this activity, which returns to the screen that started it,
    // with no ad shown.
    tb.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    WebView webView = findViewById(R.id.webView);
    // The whole page is one string. A null base URL means relative links have no site to resolve
    // against, and the null history URL leaves the default. The body style gives the dark
    // background and white text. The email resource is joined in as raw markup, so characters such
    // as < or & in it are read as HTML.
    webView.loadDataWithBaseURL(null,
      "<html>" +
        "<body style=\"background:#3C3F41; color:#FFFFFF;\">" +
        "<p><strong>We are committed to protecting your privacy</strong></p>\n" +
        "<p style=\"text-align: justify;\">We collect the minimum amount of information about you that is commensurate with providing you with a satisfactory " +
        "service. This policy indicates the type of processes that may result in data being collected about you. Your use of this website gives us the right to collect " +
        "that information." +
        "&nbsp;</p>\n" +
        "<p><strong>Information Collected</strong></p>\n" +
        "<p style=\"text-align: justify;\">We may collect any or all of the information that you give us depending on the type of transaction you enter into, including your name, " +
        "address, telephone number, and email address, together with data about your use of the website. Other information that may be needed from time to time to process a " +
        "request may also be collected as indicated on the website.</p>\n" +
        "<p><strong>Information Use</strong></p>\n" +
        "<p style=\"text-align: justify;\">We use the information collected primarily to process the task for which you visited the website. Data collected in the UK is held " +
        "in accordance with the Data Protection Act. All reasonable precautions are taken to prevent unauthorised access to this information. This safeguard may require you to " +
        "provide additional forms of identity should you wish to obtain information about your account details.</p>\n" +
        "<p><strong>Cookies</strong></p>\n" +
        "<p style=\"text-align: justify;\">Your Internet browser has the in-built facility for storing small files - &quot;cookies&quot; - that hold " +
        "information which allows a website to recognise your account. Our website takes advantage of this facility to enhance your experience. You have the ability to prevent " +
        "your computer from accepting cookies but, if you do, certain functionality on the website may be impaired.</p>\n" +
        "<p><strong>Disclosing Information</strong></p>\n" +
        "<p style=\"text-align: justify;\">We do not disclose any personal information obtained about you from this website to third parties unless you permit us to do so by " +
        "ticking the relevant boxes in registration or competition forms. We may also use the information to keep in contact with you and inform you of developments associated with " +
        "us. You will be given the opportunity to remove yourself from any mailing list or similar device. If at any time in the future we should wish to disclose information " +
        "collected on this website to any third party, it would only be with your knowledge and consent.&nbsp;</p>\n" +
        "<p style=\"text-align: justify;\">We may from time to time provide information of a general nature to third parties - for example, the number of individuals visiting " +
        "our website or completing a registration form, but we will not use any information that could identify those individuals.&nbsp;</p>\n" +
        "<p style=\"text-align: justify;\">In addition Dummy may work with third parties for the purpose of delivering targeted behavioural advertising to the Dummy website. " +
        "Through the use of cookies, anonymous information about your use of our websites and other websites will be used to provide more relevant adverts about goods and services " +
        "of interest to you. For more information on online behavioural advertising and about how to turn this feature off, please visit youronlinechoices.com/opt-out.</p>\n" +
        "<p><strong>Changes to this Policy</strong></p>\n" +
        "<p style=\"text-align: justify;\">Any changes to our Privacy Policy will be placed here and will supersede this version of our policy. We will take reasonable steps to draw your " +
        "attention to any changes in our policy. However, to be on the safe side, we suggest that you read this document each time you use the website to ensure that it still meets with your approval.</p>\n" +
        "<p><strong>Contacting Us</strong></p>\n" +
        "<p style=\"text-align: justify;\">If you have any questions about our Privacy Policy, or if you want to know what information we have collected about you, please email us at " + getString(R.string.email_dev) + ". You can also correct any factual errors in " +
        "that information or require us to remove your details form any list under our control.</p>" +
        "</body></html>", "text/html", "utf-8", null);
  }
}
