package com.miratix.xmltv.guide;

import org.acra.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

// Report sender that discards every crash report.
public class YourOwnSender implements ReportSender {
  /**
   * The body is empty, so no report leaves the device and this never throws.
   */
  public void send(CrashReportData report) throws ReportSenderException {
  }
}
