// Replacement for the bank's open-platform SDK (com.icbc.api): marks the business part of a request, sent as the "biz_content" JSON.
package com.icbc.api;

public interface BizContent {
}
