/*
 * Extends Authenticator so that the Session made in sendMail can call getPasswordAuthentication
 * for the stored account when the server asks for login. sendMail builds fresh properties on every
 * call, so changed system properties apply to the next mail. The method is synchronized, so one
 * instance sends one mail at a time, and it blocks until the transport finishes or throws.
 */
package com.miratix.xmltv.guide;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through SMTP, logging in with the given account. Gmail's server over SSL
 * by default; the system properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable point
 * it at another server.
 */
public class GMailSender extends Authenticator {
	private String mUser;
	private String mPassword;

	public GMailSender(String user, String password) {
		mUser = user;
		mPassword = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUser, mPassword);
	}

	/** recipients may hold several addresses separated by commas. */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.setProperty("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		// Forces login, which is what makes the session ask this object for the password.
		props.setProperty("mail.smtp.auth", "true");

		// Session.getInstance makes a new session on each call, with this object as its
		// authenticator.
		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits the comma list and throws AddressException on a malformed
		// address, so nothing is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
