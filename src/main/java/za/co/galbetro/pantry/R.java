package za.co.galbetro.pantry;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand_cream=0x7f050021;
    public static int brand_honey=0x7f050022;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground=0x7f070091;
    public static int ic_stat_hivemate=0x7f070092;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0c0000;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0e001c;
    public static int widget_list_desc=0x7f0e0088;
    public static int widget_list_name=0x7f0e0089;
    public static int widget_meals_desc=0x7f0e008a;
    public static int widget_meals_name=0x7f0e008b;
    public static int widget_summary_desc=0x7f0e008c;
    public static int widget_summary_name=0x7f0e008d;
    public static int nav_scan=0x7f0e008e;
    public static int cd_scan=0x7f0e008f;
    public static int community_search_placeholder=0x7f0e0090;
  }

  public static final class style {
    private style() {}

    public static int Theme_InyosiPantry=0x7f0f012f;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths=0x7f110000;
    public static int network_security_config=0x7f110001;
    public static int widget_list_info=0x7f110002;
    public static int widget_meals_info=0x7f110003;
    public static int widget_summary_info=0x7f110004;
  }
}
