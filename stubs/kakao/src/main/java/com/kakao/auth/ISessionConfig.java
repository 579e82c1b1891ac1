// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; session options (none are read here).
package com.kakao.auth;

public interface ISessionConfig {
}
