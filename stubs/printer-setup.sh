#!/usr/bin/env bash
# Printer stand-in: CUPS with CUPS-PDF as the default printer; what is printed lands as PDF in /tmp/cups-pdf.
set -e
command -v cupsd lpr xvfb-run pdftotext >/dev/null 2>&1 && [ -e /usr/lib/cups/backend/cups-pdf ] ||
  { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf poppler-utils xvfb >/dev/null; }
mkdir -p /tmp/cups-pdf && chmod 1777 /tmp/cups-pdf
sed -i -e 's|^#\?Out .*|Out /tmp/cups-pdf|' -e 's|^#\?Label .*|Label 1|' /etc/cups/cups-pdf.conf
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 20); do lpstat -r 2>/dev/null | grep -q " is running" && break; sleep 0.5; done
lpadmin -p PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_noopt.ppd -E
lpadmin -d PDF
