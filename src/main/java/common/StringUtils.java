/*
 * Two known codes get fixed messages; any other code, null included, gets a generic message with
 * the code in parentheses.
 */
package common;

/** Turns the error codes of ApiException into text for the user. */
public class StringUtils {

    public static String formatErrorMessage(String code) {
        if ("1100".equals(code)) {
            return "위젯 설정 정보가 없습니다. 위젯을 다시 추가해 주세요.";
        } else if ("2004".equals(code)) {
            return "데이터를 가져오지 못했습니다. 잠시 후 다시 시도해 주세요.";
        }
        return "오류가 발생했습니다. (" + code + ")";
    }
}
