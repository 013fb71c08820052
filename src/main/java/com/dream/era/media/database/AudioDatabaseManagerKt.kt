package com.dream.era.media.database
