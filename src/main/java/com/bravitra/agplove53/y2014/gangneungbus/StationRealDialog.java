package com.bravitra.agplove53.y2014.gangneungbus;

import base.BaseActivity;

public class StationRealDialog extends BaseActivity {
}
