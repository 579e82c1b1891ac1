/*
 * Serializable holder of two public string fields, with no logic of its own.
 */
package fenralix.app.dicabook.probook;

import java.io.Serializable;

//프로북 커버재료
public class CoverQuality implements Serializable {
    public String name;
    public String quality_option;
}
