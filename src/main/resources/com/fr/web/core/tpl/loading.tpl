var FR = window.FR || {};
FR.loading = {"rtype": "${rtype}", "sheets": ${sheets}, "param": ${param}, "browserbg": ${browserbg}, "singleSheet": "${__singlesheet__}", "reportIndex": "${reportIndex}"};
${rtype_js}
