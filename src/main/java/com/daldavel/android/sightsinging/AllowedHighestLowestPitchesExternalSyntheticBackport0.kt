package com.daldavel.android.sightsinging
