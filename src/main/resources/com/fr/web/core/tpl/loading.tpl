var FR = window.FR || {};
FR.loading = {"rtype": "${rtype}", "sheets": ${sheets}, "param": ${param}, "browserbg": ${browserbg}, "singleSheet": "${__singlesheet__}", "reportIndex": "${reportIndex}"};
FR.loading.toolbar = ${toolbar};
FR.loading.config = ${config};
FR.loading.iconCss = ${iconCss};
${rtype_js}
