/*
 * Decides whether to offer switching the app to the language of the current key code, builds the
 * offer dialog, and records that it was made. showTip compares the key code with the one last
 * tipped and with the phone code. Only when the key code is new and differs from the phone code
 * does showTipFor look up a matching LanguageItem, store it in a LanguageTip and post
 * LanguageChangedEvent. LanguageTipPresenter then builds the dialog through createTipDialog and
 * calls recordTipShown. That call stores the key code, so the same code is not tipped again.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 语言改变后弹窗提示管理者.
 */
public class LanguageTipper {

    /**
     * Set at the start of showTip and cleared on every branch, so it is true only during that
     * call.
     */
    private boolean tipPending;
    /**
     * Last tip built by showTipFor; it keeps its old value when no matching language is found.
     */
    private LanguageTip currentTip;
    /**
     * Built-in dialog strings, keyed by locale code followed by the string name, e.g.
     * ruclean_dialog_title.
     */
    private Map<String, String> translations;

    public LanguageTipper() {
        tipPending = false;
        translations = new HashMap<>();
        // Each locale needs all three keys, because createTipDialog reads the other two without a
        // check once the title key matches.
        translations.put("enclean_dialog_title", "Cautions");
        translations.put("entip_language_support", "Alpha Security Plus Support %s, apply now?");
        translations.put("enfloat_dialog_ok", "OK");
        translations.put("idclean_dialog_title", "Perhatian");
        translations.put("idtip_language_support", "Alpha Security Plus Mendukung %s, daftar sekarang?");
        translations.put("idfloat_dialog_ok", "OK");
        translations.put("inclean_dialog_title", "Perhatian");
        translations.put("intip_language_support", "Dukungan Alpha Security Plus %s, lalukan sekarang?");
        translations.put("infloat_dialog_ok", "OK");
        translations.put("ruclean_dialog_title", "Предупреждения");
        translations.put("rutip_language_support", "Поддержка Alpha Security Plus %s, подать заявку сейчас?");
        translations.put("rufloat_dialog_ok", "OK");
        translations.put("thclean_dialog_title", "ข้อควรระวัง");
        translations.put("thtip_language_support", "Alpha Security Plus รองรับ %s ปรับใช้ตอนนี้?");
        translations.put("thfloat_dialog_ok", "ตกลง");
        translations.put("trclean_dialog_title", "Uyarılar");
        translations.put("trtip_language_support", "Alpha Security Plus %s destekliyor, hemen uygula?");
        translations.put("trfloat_dialog_ok", "TAMAM");
        translations.put("vi_VNclean_dialog_title", "Chú ý");
        translations.put("vi_VNtip_language_support", "Alpha Security Plus hỗ trợ %s, áp dụng ngay?");
        translations.put("vi_VNfloat_dialog_ok", "Đồng ý");
        translations.put("arclean_dialog_title", "ملاحظة");
        translations.put("artip_language_support", "تطبيق Alpha Security Plus يدعم %s, قدم الآن؟");
        translations.put("arfloat_dialog_ok", "تمام");
        translations.put("zh_CNclean_dialog_title", "注意");
        translations.put("zh_CNtip_language_support", "Alpha Security Plus支持%s,你是否愿意切换该语言显示?");
        translations.put("zh_CNfloat_dialog_ok", "确定");
        translations.put("zhclean_dialog_title", "注意");
        translations.put("zhtip_language_support", "Alpha Security Plus支持%s, 你是否願意切換該語言顯示?");
        translations.put("zhfloat_dialog_ok", "確定");
        translations.put("jaclean_dialog_title", "注意");
        translations.put("jatip_language_support", "『Alpha Security Plus』は%sをサポートします。今すぐ適用しますか？");
        translations.put("jafloat_dialog_ok", "OK");
        translations.put("pl_PLclean_dialog_title", "Ostrzeżenia");
        translations.put("pl_PLtip_language_support", "Alpha Security Plus Wsparcie %s, zastosuj teraz?");
        translations.put("pl_PLfloat_dialog_ok", "OK");
        translations.put("ptclean_dialog_title", "Precauções");
        translations.put("pttip_language_support", "Apoio da Alpha Security Plus %s, aplicar agora?");
        translations.put("ptfloat_dialog_ok", "OK");
    }

    public void showTip(Activity activity) {
        tipPending = true;
        final LanguageSettings languageSettings = AppComponents.getInstance().getLanguageSettings();
        String keycode = languageSettings.getKeyCode();
        // Key code last stored by recordTipShown; the default is empty when no tip was ever
        // recorded.
        String lastTippedCode = AppComponents.getInstance().getPreferenceStore().getString("key_language_apply_tip", "");
        String phoneCode = languageSettings.getPhoneCode();
        // This key code was already tipped, so nothing is shown.
        if (lastTippedCode.equals(keycode)) {
            tipPending = false;
            Logger.log("LanguageTipper", "defValue.equals(keycode) ");
        } else if (!phoneCode.equals(keycode)) {
            Logger.log("LanguageTipper", "语言与地域不一致");
            Logger.log("LanguageTipper", "直接检查");
            showTipFor(languageSettings, activity, keycode);
        } else {
            tipPending = false;
        }

    }

    /**
     * Finds the language for keycode, first by the full code and then by its language part, and
     * stores a tip and posts an event only when one is found.
     */
    private void showTipFor(LanguageSettings languageSettings, Activity activity, String keycode) {
        tipPending = false;
        LanguageItem languageItem = languageSettings.findLanguage(keycode);
        String[] localeParts = LocaleUtils.splitLocale(keycode);
        // The fallback runs only when the full code has no entry and both the code and its
        // language part are non-empty.
        if (!TextUtils.isEmpty(keycode) && !TextUtils.isEmpty(localeParts[0]) && languageItem == null) {
            // "in" is also known as "id" (Indonesian)
            String alternateLanguage = "";
            // A language part of in also matches a list entry whose language is id.
            if (localeParts[0].equals("in")) {
                alternateLanguage = "id";
            }
            ArrayList<LanguageItem> languageList = languageSettings.getLanguages();
            for (int i = 0; i < languageList.size(); i++) {
                // The first list entry whose language matches wins, and the loop stops there.
                if (localeParts[0].equals(languageList.get(i).getLanguage()) || alternateLanguage.equals(languageList.get(i).getLanguage())) {
                    languageItem = languageList.get(i);
                    break;
                }
            }
        }
        Logger.log("LanguageTipper", "mLanguageTipsBean: " + currentTip);
        if (languageItem != null) {
            // The language part becomes the tip's fallback code, so createTipDialog can use
            // language-wide strings when the full code has none.
            currentTip = new LanguageTip(languageItem, translations, keycode, localeParts[0]);
            SecurityApplication.postEvent(new LanguageChangedEvent());
        }
    }

    public LanguageTip getCurrentTip() {
        return currentTip;
    }

    public void release() {

    }

    /**
     * Builds the confirm dialog for a tip. Its text comes from the translations under the full
     * code, then under the fallback code, and then from the app's own resources.
     */
    public static TipDialog createTipDialog(Activity activity, LanguageTip tip) {
        final LanguageSettings languageSettings = AppComponents.getInstance().getLanguageSettings();
        final Map<String, String> trans = tip.translations;
        String keycode = tip.languageCode;
        final LanguageItem languageItem = tip.bean;
        String fallbackCode = tip.fallbackCode;
        // Each key is the code with the resource name appended, e.g. vi_VN gives
        // vi_VNclean_dialog_title.
        String CLEAN_DIALOG_TITLE_KEY = keycode + "clean_dialog_title";
        String TIP_LANGUAGE_SUPPORT_KEY = keycode + "tip_language_support";
        String FLOAT_DIALOG_OK_KEY = keycode + "float_dialog_ok";
        String tipTitle;
        String tipText;
        String tipOkText;
        // Only the title key is tested; the message and OK keys for the same code are read without
        // a check.
        if (trans.containsKey(CLEAN_DIALOG_TITLE_KEY)) {
            tipTitle = trans.get(CLEAN_DIALOG_TITLE_KEY);
            // The %s receives the language's display name.
            tipText = String.format(trans.get(TIP_LANGUAGE_SUPPORT_KEY), languageItem.getName());
            tipOkText = trans.get(FLOAT_DIALOG_OK_KEY);
        } else if (trans.containsKey(fallbackCode + "clean_dialog_title")) {
            tipTitle = trans.get(fallbackCode + "clean_dialog_title");
            tipText = String.format(trans.get(fallbackCode + "tip_language_support"), languageItem.getName());
            tipOkText = trans.get(fallbackCode + "float_dialog_ok");
        } else {
            tipTitle = activity.getString(R.string.clean_dialog_title);
            tipText = activity.getString(R.string.tip_language_support, languageItem.getName());
            tipOkText = activity.getString(R.string.float_dialog_ok);
        }

        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitleText(tipTitle);
        builder.setMessageText(tipText);
        builder.setPositiveText(tipOkText);
        // The cancel label always comes from app resources, whatever language the tip uses.
        builder.setNegativeText(activity.getString(R.string.common_cancel));
        builder.setOnConfirmListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean accept) {
                // Only acceptance reports the event and switches to the item's code; declining
                // does nothing here.
                if (accept) {
                    StatsReporter.reportLegacy("lan_swt_con");
                    languageSettings.switchLanguage(languageItem.getCode());
                }
            }

        });
        return builder;
    }

    /**
     * Stores the current key code under the preference key that showTip checks, so later calls for
     * that code skip the tip; then reports a statistics event.
     */
    public static void recordTipShown() {
        LanguageSettings languageSettings = AppComponents.getInstance().getLanguageSettings();
        AppComponents.getInstance().getPreferenceStore().putString("key_language_apply_tip", languageSettings.getKeyCode());
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lan_tip_swt";
        StatsReporter.reportBean(bean);
    }

    /**
     * Set once in the constructor; createTipDialog reads its private fields directly.
     */
    public static class LanguageTip {
        private LanguageItem bean;
        private Map<String, String> translations;
        private String languageCode;
        private String fallbackCode;

        public LanguageTip(LanguageItem bean, Map<String, String> translations, String languageCode, String fallbackCode) {
            this.bean = bean;
            // The tipper's translation map is stored as given, so every tip shares it.
            this.translations = translations;
            this.languageCode = languageCode;
            this.fallbackCode = fallbackCode;
        }

        public LanguageItem getBean() {
            return bean;
        }
    }
}
