// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; a yes/no answer that may be missing.
package com.kakao.util;

public enum OptionalBoolean {
    TRUE, FALSE, NONE
}
