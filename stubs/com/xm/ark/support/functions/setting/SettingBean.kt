// Stands in for the ad service's settings page options (com.xm.ark).
package com.xm.ark.support.functions.setting

class SettingBean
