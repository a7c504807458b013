#!/bin/sh
# Working-directory migration, run at every start-up of the plug-in.
# Brings the working directory ($HOME/.solnotix) to the layout this version uses: the directory
# itself, logs/ for the log files and controller/ for the extracted controller.
# Exits with 0 when the layout is in place, non-zero when it cannot be made.
WORKING_DIRECTORY="$HOME/.solnotix"
mkdir -p "$WORKING_DIRECTORY/logs" "$WORKING_DIRECTORY/controller" || exit 1
exit 0
