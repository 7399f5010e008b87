package com.valdanor.amiibo.feedsAD.template;

import com.valdanor.amiibo.core.AdvertWrapper;

/**
 * 目前只作类型区分
 */
public class FeedsTemplateAdvertManager extends AdvertWrapper {
}
