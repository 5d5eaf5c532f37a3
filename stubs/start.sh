#!/bin/bash
# Builds the app, starts the backend stand-in and launches com.pelmelix.InitialWizardActivity under
# Robolectric (src/test/java/com/pelmelix/StartApp.java): PNGs of the screens go to target/screens,
# their texts to the console.
exec bash "$(dirname "$0")/test.sh" -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
